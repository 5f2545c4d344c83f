/*
 * Base for native ads shown in a list. It accepts only the native_small, native_middle and
 * native_big types, and keeps the context, unit id, connectivity manager and a NativeListener for
 * subclasses. Attaching through i() passes the container and 1 to b.
 */
package com.lordavia.ad.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.ViewGroup;

/**
 * 原生广告，在列表中出现。
 */
public abstract class NativeAd extends CachedAdBase implements com.bytedance.sdk.commonsdk.biz.proguard.e5.f {
    protected Context appContext;
    protected String unitId;
    protected ConnectivityManager connectivityManager;
    protected NativeListener listener;

    /**
     * @param adType  :native_small原生小图广告，native_big原生大图广告
     */
    public NativeAd(Context context, String unitId, String adType) {
        // Any other type, such as "banner", logs an error and returns early, leaving the context,
        // unit id and type unset.
        if (!"native_small".equals(adType) && !"native_big".equals(adType) && !"native_middle".equals(adType)) {
            Log.e("admvtrail", "列表中只支持原生广告");
            return;
        }
        this.appContext = context;
        this.unitId = unitId;
        setType(adType);
        // A null context is allowed; the connectivity manager then stays null.
        if (context != null)
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

	public NativeListener getListener() {
		return listener;
	}

    public void setListener(NativeListener listener) {
        this.listener = listener;
    }

    @Override
    public void i(ViewGroup _adContainer) {
        b(_adContainer, 1);
    }

    public abstract boolean isReady();

    public void resume() {
    }

    /**
     * Does not call the superclass destroy, so listeners added through addListener stay
     * registered.
     */
    public void destroy() {
    }

    public void pause() {
    }

    public interface NativeListener {
        void onError(int index, String message);

        void onLoaded(int status);

        void onRendered(NativeAd view, int status);
    }
}
