/*
 * Base for rewarded ads, with both type and position set to reward. It holds a load callback, a
 * detached flag and an optional retry strategy. i() clears detached and resets loaded through the
 * base, while j() marks the ad detached and drops the callback. The click, close and load
 * callbacks are overridden so that only RewardListener instances hear them. These overrides
 * replace the base behaviour entirely, so none of them logs, sends a tracker event or updates the
 * loaded flag.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lordavia.ad.AbstractStrategyAd;

/**
 * 奖励广告
 */
public abstract class RewardAd extends AdBase {
    /**
     * setCallback replaces it even with null, while updateCallback keeps the old value when given
     * null.
     */
    private AdLoadConfig callback;
    protected final String unitId;
    /**
     * False until j() runs; i() clears it again.
     */
    private boolean detached;
    protected Context appContext;
    private AbstractStrategyAd strategy;

    public RewardAd(Context context, String unitId) {
        appContext = context;
        this.unitId = unitId;
        setType("reward");
        // With both type and position set to reward, buildEventName produces the codes re for
        // position and r for type.
        setPosition("reward");
    }


    /**
     * 只在传入非空值时更新回调
     */
    protected void updateCallback(AdLoadConfig cb) {
        // For example, updateCallback(null) after setCallback(a) leaves a in place, whereas
        // setCallback(null) clears it.
        if (cb != null) {
            callback = cb;
        }
    }

    public boolean isDetached() {
        return detached;
    }

    public void setCallback(AdLoadConfig cb) {
        callback = cb;
    }

    /**
     * Each notify method reaches only RewardListener instances. If one of them throws, the
     * listeners after it are skipped for that call.
     */
    protected void notifyRewardVerified() {
        if (listeners != null) {
            try {
                for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                    if (listener instanceof RewardListener)
                        ((RewardListener) listener).onRewardVerified();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyRewardFailed(String message) {
        if (listeners != null) {
            try {
                for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                    if (listener instanceof RewardListener)
                        ((RewardListener) listener).onRewardFailed(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyRewardCompleted() {
        if (listeners != null) {
            try {
                for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                    if (listener instanceof RewardListener)
                        ((RewardListener) listener).onRewardCompleted();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setStrategy(AbstractStrategyAd strategy) {
        this.strategy = strategy;
    }

    /**
     * 显示广告
     */
    public abstract void show(Activity activity);

    @Override
    public void i(ViewGroup _adContainer) {
        // Calls the base i() first, so loaded is reset before the ad counts as attached again.
        super.i(_adContainer);
        detached = false;
    }


    @Override
    public void j(ViewGroup _adContainer) {
        detached = true;

        // i() does not restore the callback, so after reattaching a new one must be installed
        // through setCallback or updateCallback.
        setCallback(null);
    }


    @Override
    protected void onAdClicked2() {
        if (listeners != null) {
            try {
                for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                    if (listener instanceof RewardListener)
                        listener.c();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onAdClosed() {
        if (listeners != null) {
            try {
                for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                    if (listener instanceof RewardListener)
                        listener.d();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAdError(String message) {
        // Non-reward listeners always get the error. Reward listeners get it only when no strategy
        // is set or the strategy is not retrying.
        if (listeners != null) {
            try {
                for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                    if (!(listener instanceof RewardListener)) {
                        listener.g(message);
                    }
                }
                if (strategy == null || !strategy.isRetrying())
                    for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                        if (listener instanceof RewardListener) {
                            listener.g(message);
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAdLoaded2() {
        if (listeners != null) {
            try {
                for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                    if (listener instanceof RewardListener)
                        listener.h();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 奖励广告监听器
     */
    public interface RewardListener extends com.bytedance.sdk.commonsdk.biz.proguard.e5.a {
        void onRewardVerified();

        void onRewardFailed(String message);

        void onRewardCompleted();
    }
}
