/*
 * Abstract factory that a platform integration extends. It turns a unit id and an ad type into the
 * matching ad object, and it owns the platform's app id and configuration. Callers run initSdk,
 * and optionally initialize, before asking for ads, then call the create methods and release when
 * finished. The native-feed and native-video creators take an Activity but only forward to the
 * Context-based newNativeFeed and newNativeVideo, so subclasses implement just those. Custom ads,
 * preloading and open reporting default to doing nothing or returning null.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

/**
 * 广告公司所需要的接口
 */
public abstract class AdProvider {
    private String appId;
    private com.bytedance.sdk.commonsdk.biz.proguard.f5.a config;

    public AdProvider() {
        // Defaults to an empty string and a fresh config, so the getters return non-null values
        // unless a caller later sets null.
        appId="";
        config = new com.bytedance.sdk.commonsdk.biz.proguard.f5.a();
    }

    public String getAppId() {
        return appId;
    }

    public com.bytedance.sdk.commonsdk.biz.proguard.f5.a getConfig() {
        return config;
    }

    protected void setAppId(String appId) {
        this.appId = appId;
    }

    public void setConfig(com.bytedance.sdk.commonsdk.biz.proguard.f5.a config) {
        this.config = config;
    }

    public void initialize(Context context) {
    }

    public abstract void initSdk(Application application, String... params);

    /**
     * 加载横幅广告
     *
     * @param unitId 广告单元ID
     */
    public abstract BannerAd createBanner(Context context, String unitId, String adType);

    /**
     * 加载插屏广告
     *
     * @param unitId 广告单元ID
     */
    public abstract InterstitialAd createInterstitial(Activity activity, String unitId, String adType);

    /**
     * 加载开屏广告
     *
     * @param unitId 广告单元ID
     */
    public abstract AbstractSplashAd createSplash(Activity activity, String unitId, String adType);

    /**
     * 加载奖励视频
     *
     * @param unitId 广告单元ID
     */
    public abstract RewardAd createReward(Context context, String unitId, String adType);

    /**
     * 加载原生广告
     *
     * @param unitId 广告单元ID
     */
    public abstract NativeAd createNative(Context context, String unitId, String adType);

    /**
     * 加载一个信息流自渲染广告
     */
    public NativeFeedAd createNativeFeed(Activity context, String unitId) {
        // Forwards the Activity as a plain Context.
        return newNativeFeed(context, unitId);
    }

    public abstract NativeFeedAd newNativeFeed(Context context, String unitId);

    /**
     * 加载视频信息流自渲染广告
     */
    public NativeVideoAd createNativeVideo(Activity activity, String unitId, String layoutName) {
        return newNativeVideo(activity, unitId, layoutName);
    }

    public abstract NativeVideoAd newNativeVideo(Context context, String unitId, String layoutName);

    public abstract InterstitialAd createInterstitialAd(Activity activity, String unitId, String adType);

    @Nullable
    public CustomAd createCustom(String unitId, String adType) {
        // Null means this platform offers no custom ad, so callers must handle a null result.
        return null;
    }

    public abstract void release();

    /**
     * 预加载广告
     */
    public void preloadAd(Activity activity, String unitId) {
    }

    /**
     * Tells the platform that the user opened its ad with the given code. No-op by default;
     * platforms that count opened ads override it.
     */
    public void reportAdOpened(Activity activity, String adCode) {
    }
}
