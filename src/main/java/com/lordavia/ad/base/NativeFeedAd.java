/*
 * Base for self-rendered feed ads with a custom layout. It fixes the type to native_small and
 * keeps the context, unit id, connectivity manager and a NativeFeedListener. It also holds three
 * pieces of state that subclasses drive: a maximum ad count that defaults to 10, a loading flag
 * and a refreshing flag. This class never changes any of them on its own. Attaching through i()
 * calls b with the container and 1.
 */
package com.lordavia.ad.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

/**
 * 自定义布局的广告
 */
public abstract class NativeFeedAd extends CachedAdBase implements com.bytedance.sdk.commonsdk.biz.proguard.e5.h {
    protected Context appContext;
    protected String unitId;
    protected ConnectivityManager connectivityManager;
    protected NativeFeedListener listener;
    private boolean loading2 = false;
    /**
     * setMaxCount does no bounds check, so zero or negative values are stored as given.
     */
    private int maxCount = 10;
    private boolean refreshing = false;

    //获取默认最大广告数
    protected int getMaxCount() {
        return maxCount;
    }

    //设置最多可以显示广告的数量
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public NativeFeedAd(Context context, String unitId) {
        this.appContext = context;
        this.unitId = unitId;
        setType("native_small");
        if (context != null)
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public NativeFeedListener getListener() {
        return listener;
    }

    public void setListener(NativeFeedListener listener) {
        this.listener = listener;
    }

    @Override
    public void i(ViewGroup _adContainer) {
        b(_adContainer, 1);
    }

    public void pause() {
    }

    public void resume() {
    }

    //获取是否正在刷新，
    protected boolean isRefreshing() {
        return refreshing;
    }

    protected void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    //获取是否正在加载广告
    public boolean isLoading2() {
        return loading2;
    }

    //设置是否正在加载广告
    public void setLoading(boolean loading) {
        // Public setter paired with isLoading2; both use the loading2 field.
        loading2 = loading;
    }

    /**
     * Empty and without a super call, so listeners added through addListener are not cleared.
     */
    public void destroy() {
    }

    public interface NativeFeedListener {
        void onError(int index, String message);

        void onLoaded(int status);

        void onItemChanged(int position);
    }
}
