package com.lordavia.ad.standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * framework); no ad SDK can be had or run here. Every ad loads at once and shows no more than a
 * plain placeholder (a small grey box with the word "Ad"), so each flow behind an ad goes on: a
 * splash ad is shown and closed (the splash moves on to the main screen), an interstitial is
 * shown and closed, a banner or an ad in place shows the placeholder, list ads fill their rows
 * with it, and a rewarded ad is shown, rewarded and closed (the caller grants its reward by its
 * own code). Answers come on the main thread after the call, as from a real SDK. The ad
 * configuration (assets/config.json) names this class as the provider of the platform "standin".
 */
public class StandInAdProvider extends AdProvider {
    public static final String NAME = "standin";
    /**
     * The word the placeholder shows.
     */
    public static final String PLACEHOLDER_TEXT = "Ad";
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
     * The plain placeholder an ad shows: a small grey box with the word "Ad".
     */
    static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText(PLACEHOLDER_TEXT);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(2 * padding, padding, 2 * padding, padding);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Puts the placeholder into the container; a missing container shows nothing.
     */
    static void showPlaceholder(ViewGroup container) {
        if (container != null) {
            container.addView(placeholder(container.getContext()));
        }
    }

    /**
     * A splash ad: loads at once, shows the placeholder in the container, reports that it has
     * started, then that it was closed.
     */
    static class Splash extends AbstractSplashAd {
        Splash(Activity activity, String splashId) {
            super(activity, splashId);
        }

        @Override
        public void i(final ViewGroup container) {
            super.i(container);
            onAdRequested();
            answer(new Runnable() {
                @Override
                public void run() {
                    showPlaceholder(container);
                    onAdLoaded2();
                    onAdShown();
                    notifyVideoStart();
                }
            });
            answer(new Runnable() {
                @Override
                public void run() {
                    onAdClosed();
                }
            });
        }
    }

    /**
     * An interstitial: loads when shown, reports that it is showing and then that it was closed;
     * it covers nothing.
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
                    setState(STATE_SHOWING);
                    shown = true;
                    onAdLoaded2();
                    onAdShown();
                    onAdClosed();
                    setState(STATE_CLOSED);
                }
            });
        }
    }

    /**
     * A banner: loads at once and shows the placeholder in the container.
     */
    static class Banner extends BannerAd {
        Banner(Context context, String unitId) {
            super(context, unitId);
        }

        @Override
        public void i(final ViewGroup container) {
            super.i(container);
            onAdRequested();
            answer(new Runnable() {
                @Override
                public void run() {
                    showPlaceholder(container);
                    onAdLoaded2();
                    onAdShown();
                }
            });
        }
    }

    /**
     * A rewarded ad: loads at once; when shown it reports shown, rewarded, completed and closed.
     * It covers nothing.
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
                    setLoaded(true);
                    onAdLoaded2();
                }
            });
        }

        @Override
        public void show(Activity activity) {
            answer(new Runnable() {
                @Override
                public void run() {
                    onAdShown();
                    notifyRewardVerified();
                    onAdRewarded();
                    notifyRewardCompleted();
                    onAdClosed();
                }
            });
        }
    }

    /**
     * Native ads: a load for a number of rows gets that many ads at once, and each row draws the
     * placeholder. Shown in place, the ad puts the placeholder into its container.
     */
    static class Native extends NativeAd {
        Native(Context context, String unitId, String adType) {
            super(context, unitId, adType);
        }

        @Override
        public void i(final ViewGroup container) {
            super.i(container);
            answer(new Runnable() {
                @Override
                public void run() {
                    showPlaceholder(container);
                    onAdShown();
                }
            });
        }

        @Override
        public void b(ViewGroup container, final int count) {
            startLoading();
            onAdRequested();
            answer(new Runnable() {
                @Override
                public void run() {
                    finishLoading();
                    setLoaded2(true);
                    recordLoadTime();
                    if (listener != null) {
                        listener.onLoaded(count);
                        listener.onRendered(Native.this, count);
                    }
                    onAdLoaded2();
                }
            });
        }

        /**
         * Draws the row's ad: the placeholder.
         */
        @Override
        public void a(LinearLayout container, int index) {
            showPlaceholder(container);
            onAdShown();
        }

        @Override
        public boolean isReady() {
            return isLoaded2();
        }
    }

    /**
     * Feed ads: a load gets its ads at once and the container shows the placeholder.
     */
    static class NativeFeed extends NativeFeedAd {
        NativeFeed(Context context, String unitId) {
            super(context, unitId);
        }

        @Override
        public void b(final ViewGroup container, final int count) {
            onAdRequested();
            answer(new Runnable() {
                @Override
                public void run() {
                    setLoaded2(true);
                    recordLoadTime();
                    if (listener != null) {
                        listener.onLoaded(count);
                    }
                    showPlaceholder(container);
                    onAdLoaded2();
                    onAdShown();
                }
            });
        }
    }
}
