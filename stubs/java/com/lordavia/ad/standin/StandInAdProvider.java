package com.lordavia.ad.standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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
 * framework); no ad SDK can be had or run here. Every ad loads at once, shows no more than a
 * plain "Ad" placeholder view, and reports shown and closed; a rewarded ad also reports its
 * reward. Callbacks come on the main thread after the call, as from a real SDK. The ad
 * configuration (assets/config.json) names this class as the provider of the platform "standin".
 */
public class StandInAdProvider extends AdProvider {
    public static final String NAME = "standin";
    private static final String TAG = "StandInAd";
    /**
     * How long the splash placeholder stays before the splash reports closed.
     */
    private static final long SPLASH_MS = 300;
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
     * The placeholder an ad shows: the word "Ad", white on grey.
     */
    static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.GRAY);
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 16, 16, 16);
        return view;
    }

    static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Shows the placeholder in the container, then closes after a short moment.
     */
    static class Splash extends AbstractSplashAd {
        private View view;

        Splash(Activity activity, String splashId) {
            super(activity, splashId);
        }

        @Override
        public void i(final ViewGroup container) {
            super.i(container);
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    view = placeholder(container.getContext());
                    container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    onAdLoaded2();
                    onAdShown();
                    HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeFromParent(view);
                            onAdClosed();
                        }
                    }, SPLASH_MS);
                }
            });
        }

        @Override
        public void destroy() {
            super.destroy();
            removeFromParent(view);
        }
    }

    /**
     * Reports shown and at once closed; it shows nothing over the screen.
     */
    static class Interstitial extends InterstitialAd {
        Interstitial(Activity activity, String unitId) {
            super(activity, unitId);
        }

        @Override
        public void show() {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    setState(STATE_SHOWING);
                    shown = true;
                    onAdLoaded2();
                    onAdShown();
                    setState(STATE_CLOSED);
                    onAdClosed();
                }
            });
        }
    }

    /**
     * Shows the placeholder in its container until detached or destroyed.
     */
    static class Banner extends BannerAd {
        private View view;

        Banner(Context context, String unitId) {
            super(context, unitId);
        }

        @Override
        public void i(final ViewGroup container) {
            super.i(container);
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    removeFromParent(view);
                    view = placeholder(container.getContext());
                    container.addView(view);
                    onAdLoaded2();
                    onAdShown();
                }
            });
        }

        @Override
        public void j(ViewGroup container) {
            removeFromParent(view);
        }

        @Override
        public void destroy() {
            super.destroy();
            removeFromParent(view);
        }
    }

    /**
     * Loads at once; shown, it reports shown, rewarded and closed.
     */
    static class Reward extends RewardAd {
        Reward(Context context, String unitId) {
            super(context, unitId);
        }

        @Override
        public void i(ViewGroup container) {
            super.i(container);
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onAdLoaded2();
                }
            });
        }

        @Override
        public void show(Activity activity) {
            HANDLER.post(new Runnable() {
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
     * Loads the asked number of list ads at once and draws each as a placeholder row. Without a
     * list listener it shows itself in the container.
     */
    static class Native extends NativeAd {
        Native(Context context, String unitId, String adType) {
            super(context, unitId, adType);
        }

        @Override
        public void b(final ViewGroup container, final int count) {
            startLoading();
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    finishLoading();
                    setLoaded2(true);
                    recordLoadTime();
                    onAdLoaded2();
                    if (listener != null) {
                        listener.onLoaded(count);
                        listener.onRendered(Native.this, count);
                    } else if (container != null) {
                        container.addView(placeholder(container.getContext()));
                        onAdShown();
                    }
                }
            });
        }

        @Override
        public void a(LinearLayout container, int index) {
            container.addView(placeholder(container.getContext()));
            onAdShown();
        }

        @Override
        public boolean isReady() {
            return isLoaded2();
        }
    }

    /**
     * Loads at once and shows one placeholder in the container.
     */
    static class NativeFeed extends NativeFeedAd {
        NativeFeed(Context context, String unitId) {
            super(context, unitId);
        }

        @Override
        public void b(final ViewGroup container, final int count) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    setLoaded2(true);
                    container.addView(placeholder(container.getContext()));
                    onAdLoaded2();
                    onAdShown();
                    if (listener != null) {
                        listener.onLoaded(count);
                    }
                }
            });
        }
    }
}
