/*
 * Base for native video ads. It keeps its own ad id, a weak reference to the container it was
 * attached to, and a NativeVideoListener for video completion and clicks. The type is fixed to
 * native_small, and setLoaded2(true) is called during construction. i() only records the
 * container, which subclasses read back through getContainer.
 */
package com.lordavia.ad.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * 原生视频广告
 */
public abstract class NativeVideoAd extends CachedAdBase {
    protected Context appContext;
    protected String unitId;
    protected ConnectivityManager connectivityManager;
    protected NativeVideoListener listener;
    private WeakReference<ViewGroup> containerRef;

    public NativeVideoAd(Context activity, String unitId) {
        this.appContext= activity;
        this.unitId = unitId;
        setType("native_small");
        setLoaded2(true);
        if (activity != null)
            connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    /**
     * setAdId and getAdId use this field instead of the one in AdBase, so the base id stays null
     * for these ads.
     */
    private String adId2;
    @Override
    public void setAdId(String adId){
        this.adId2=adId;
    }

    @Override
    public String getAdId() {
        return adId2;
    }
    @Nullable
    protected ViewGroup getContainer() {
        // Returns null before i() has run or once the container has been garbage-collected.
        return containerRef != null && containerRef.get() != null ? containerRef.get() : null;
    }

    public void setListener(NativeVideoListener listener) {
        this.listener = listener;
    }


    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }

    @Override
    public void i(ViewGroup _adContainer) {
        this.containerRef = new WeakReference<>(_adContainer);
    }

    public interface NativeVideoListener {
        void onVideoComplete();

        void onVideoClicked();

    }
}
