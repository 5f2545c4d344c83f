package com.lordavia.ad.standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lordavia.ad.AbstractStrategyAd;
import com.lordavia.ad.base.AbstractSplashAd;
import com.lordavia.ad.base.AdProvider;
import com.lordavia.ad.base.BannerAd;
import com.lordavia.ad.base.InterstitialAd;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.base.NativeFeedAd;
import com.lordavia.ad.base.NativeVideoAd;
import com.lordavia.ad.base.RewardAd;

/**
 * Stand-in for an ad platform (its ad SDK and the adapter that plugs it into the app's ad
 * framework); no ad SDK can be had or run here. The platform has no ads to give: every request
 * is answered "no fill", nothing is shown and no reward is given, so each caller goes on by its
 * own failure path (the splash moves on to the main screen, a list shows its items without ad
 * rows, a rewarded ad reports that it failed). Answers come on the main thread after the call,
 * as from a real SDK. The ad configuration (assets/config.json) names this class as the provider
 * of the platform "standin".
 */
public class StandInAdProvider extends AdProvider {
    public static final String NAME = "standin";
    /**
     * The error every request is answered with.
     */
    public static final String NO_FILL = "no fill";
    private static final String TAG = "StandInAd";
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public StandInAdProvider() {
        setAppId(NAME);
    }

    @Override
    public void initSdk(Application application, String... params) {
        Log.d(TAG, "started");
    }

    @Override
    public BannerAd createBanner(Context context, String unitId, String adType) {
        return new Banner(context, unitId);
    }

    @Override
    public InterstitialAd createInterstitial(Activity activity, String unitId, String adType) {
        return new Interstitial(activity, unitId);
    }

    @Override
    public AbstractSplashAd createSplash(Activity activity, String unitId, String adType) {
        return new Splash(activity, unitId);
    }

    @Override
    public RewardAd createReward(Context context, String unitId, String adType) {
        return new Reward(context, unitId);
    }

    @Override
    public NativeAd createNative(Context context, String unitId, String adType) {
        return new Native(context, unitId, adType);
    }

    @Override
    public NativeFeedAd newNativeFeed(Context context, String unitId) {
        return new NativeFeed(context, unitId);
    }

    /**
     * The platform has no video ads; nothing asks for one.
     */
    @Override
    public NativeVideoAd newNativeVideo(Context context, String unitId, String layoutName) {
        return null;
    }

    @Override
    public InterstitialAd createInterstitialAd(Activity activity, String unitId, String adType) {
        return new Interstitial(activity, unitId);
    }

    @Override
    public void release() {
    }

    /**
     * Runs the answer on the main thread after the call.
     */
    static void answer(Runnable runnable) {
        HANDLER.post(runnable);
    }

    /**
     * Requests a splash ad and gets no fill.
     */
    static class Splash extends AbstractSplashAd {
        Splash(Activity activity, String splashId) {
            super(activity, splashId);
        }

        @Override
        public void i(ViewGroup container) {
            super.i(container);
            onAdRequested();
            answer(new Runnable() {
                @Override
                public void run() {
                    // The strategy that chose this ad listens to it; as the ad's init state it
                    // lets the failure reach the screen once the strategy stops retrying.
                    if (listeners != null) {
                        for (com.bytedance.sdk.commonsdk.biz.proguard.e5.a listener : listeners) {
                            if (listener instanceof AbstractStrategyAd) {
                                setInitState((AbstractStrategyAd) listener);
                            }
                        }
                    }
                    onAdError(NO_FILL);
                }
            });
        }
    }

    /**
     * Requests an interstitial when shown and gets no fill; nothing covers the screen.
     */
    static class Interstitial extends InterstitialAd {
        Interstitial(Activity activity, String unitId) {
            super(activity, unitId);
        }

        @Override
        public void show() {
            onAdRequested();
            answer(new Runnable() {
                @Override
                public void run() {
                    onAdError(NO_FILL);
                }
            });
        }
    }

    /**
     * Requests a banner and gets no fill; the container stays empty.
     */
    static class Banner extends BannerAd {
        Banner(Context context, String unitId) {
            super(context, unitId);
        }

        @Override
        public void i(ViewGroup container) {
            super.i(container);
            onAdRequested();
            answer(new Runnable() {
                @Override
                public void run() {
                    onAdError(NO_FILL);
                }
            });
        }
    }

    /**
     * Requests a rewarded ad and gets no fill, so it never becomes ready, is never shown and
     * gives no reward.
     */
    static class Reward extends RewardAd {
        Reward(Context context, String unitId) {
            super(context, unitId);
        }

        @Override
        public void i(ViewGroup container) {
            super.i(container);
            onAdRequested();
            answer(new Runnable() {
                @Override
                public void run() {
                    onAdError(NO_FILL);
                }
            });
        }

        /**
         * Nothing was loaded, so there is nothing to show: the showing fails.
         */
        @Override
        public void show(Activity activity) {
            answer(new Runnable() {
                @Override
                public void run() {
                    notifyRewardFailed(NO_FILL);
                }
            });
        }
    }

    /**
     * Requests list ads and gets no fill: the list listener hears the error and no row is drawn.
     */
    static class Native extends NativeAd {
        Native(Context context, String unitId, String adType) {
            super(context, unitId, adType);
        }

        @Override
        public void b(ViewGroup container, final int count) {
            startLoading();
            onAdRequested();
            answer(new Runnable() {
                @Override
                public void run() {
                    finishLoading();
                    if (listener != null) {
                        listener.onError(0, NO_FILL);
                    }
                    onAdError(NO_FILL);
                }
            });
        }

        /**
         * No ad was loaded, so no row holds one; nothing to draw.
         */
        @Override
        public void a(LinearLayout container, int index) {
        }

        @Override
        public boolean isReady() {
            return isLoaded2();
        }
    }

    /**
     * Requests feed ads and gets no fill; the container stays empty.
     */
    static class NativeFeed extends NativeFeedAd {
        NativeFeed(Context context, String unitId) {
            super(context, unitId);
        }

        @Override
        public void b(ViewGroup container, int count) {
            onAdRequested();
            answer(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(0, NO_FILL);
                    }
                    onAdError(NO_FILL);
                }
            });
        }
    }
}
