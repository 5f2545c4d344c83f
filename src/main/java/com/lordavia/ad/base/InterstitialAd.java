/*
 * Base for interstitial ads. It keeps a weak reference to the creating Activity plus its
 * application context, the placement id, a display state and the retry strategy. Attaching through
 * i() shows the ad instead of resetting the loaded flag. Close and error callbacks are overridden
 * to split listeners into InterstitialListener instances and the rest. Close reaches only the
 * former. Errors reach the rest at once, and reach the interstitial listeners only when the
 * strategy is not retrying.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.lordavia.ad.AbstractStrategyAd;

import java.lang.ref.WeakReference;

/**
 * 插屏广告
 */
public abstract class InterstitialAd extends AdBase {
    //状态
    public static final int STATE_READY = 1;
    public static final int STATE_SHOWING = 2;
    public static final int STATE_CLOSED = 3;

    /**
     * Weak, so the ad does not keep a finished Activity alive; get() may return null.
     */
    private WeakReference<Activity> activityRef;
    protected ConnectivityManager connectivityManager;
    protected Context appContext;
    protected String placementId;
    private AbstractStrategyAd strategy;
    /**
     * Starts at STATE_READY and only setState changes it here. Nothing checks that the value is
     * one of the three constants.
     */
    protected int state = STATE_READY;
    private boolean canShow = true;
    /**
     * Separate from the shown field in AdBase, so AdBase.onAdShown does not change what isShown
     * here returns.
     */
    protected boolean shown = false;

    public InterstitialAd(Activity activity, String unitId) {
        this.activityRef = new WeakReference<>(activity);
        this.appContext= activity.getApplicationContext();
        this.placementId = unitId;
        setType("interstitial");
    }


    public WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public Context getAppContext() {
        return appContext;
    }


    public boolean isShown() {
        return shown;
    }

    protected boolean isCanShow() {
        return canShow;
    }

    public void setStrategy(AbstractStrategyAd strategy) {
        this.strategy = strategy;
    }

    public void setState(int state) {
        this.state = state;
    }

    protected void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    @Override
    protected void onAdClosed() {
        if (listeners != null) {
            try {
                for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                    if (listener instanceof InterstitialListener) {
                        ((InterstitialListener) listener).d();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAdError(String message) {
        if (listeners != null) {
            try {
                for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                    if (!(listener instanceof InterstitialListener)) {
                        listener.g(message);
                    }
                }
                // strategy must be set with setStrategy before an error arrives, because it is
                // used here without a null check. While the strategy reports a retry, interstitial
                // listeners do not hear the error.
                if (!strategy.isRetrying())
                    for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                        if (listener instanceof InterstitialListener) {
                            ((InterstitialListener) listener).g(message);
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPrepare() {
    }

    @Override
    public void i(ViewGroup _adContainer) {
        show();
    }

    /**
     * 显示广告
     */
    public abstract void show();

    public void onDismissed(){
    }

    /**
     * 插屏广告监听器
     */
    public interface InterstitialListener extends com.bytedance.sdk.commonsdk.biz.proguard.e5.a {
    }
}
