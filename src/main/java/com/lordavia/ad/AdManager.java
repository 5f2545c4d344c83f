package com.lordavia.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bytedance.sdk.commonsdk.biz.proguard.adconfig.AdSlot;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lordavia.ad.base.AdBase;
import com.lordavia.ad.base.AdProvider;
import com.lordavia.ad.base.NativeFeedAd;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.minionscore.utils.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Centre of the ad module. init reads the ad configuration from an asset: the strategy of each
 * placement and the platforms with their ad units. initialize (after the user's consent) starts
 * the provider of each platform and announces the loaded configuration with
 * ACTION_CONFIGURATION_LOAD. The create methods make the ads of each type through the platform's
 * provider.
 */
public class AdManager {
    public static final String ACTION_CONFIGURATION_LOAD = "com.lordavia.ad.action.configuration.load";
    private static final String TAG = "AdManager";

    private static AdManager instance;

    private Application application;
    private String channel;
    private AdsStrategyProvider strategyProvider = new AdsStrategyProvider();
    private AdConfig config = new AdConfig();
    private final Map<String, AdProvider> providers = new HashMap<>();
    private final com.bytedance.sdk.commonsdk.biz.proguard.g5.a logger = new com.bytedance.sdk.commonsdk.biz.proguard.g5.a();
    private boolean configurationLoaded = false;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Reads the ad configuration from the asset. An unreadable asset leaves no placements, so no
     * ad is shown.
     *
     * @param channel the app's channel; display entries may be limited to channels
     */
    public static void init(Application application, String assetName, String channel, AdsStrategyProvider strategyProvider) {
        AdManager manager = getInstance();
        manager.application = application;
        manager.channel = channel;
        manager.strategyProvider = strategyProvider;
        try (Reader reader = new InputStreamReader(application.getAssets().open(assetName), "UTF-8")) {
            AdConfig config = new Gson().fromJson(reader, AdConfig.class);
            if (config != null) {
                manager.config = config;
            }
        } catch (IOException | JsonParseException e) {
            Logger.error(TAG, "ad configuration " + assetName + " not read", e);
        }
    }

    /**
     * Starts the provider of each configured platform (the class named in the configuration),
     * then marks the configuration loaded and broadcasts ACTION_CONFIGURATION_LOAD.
     */
    public void initialize() {
        if (application == null) {
            return;
        }
        if (config.platforms != null) {
            for (Platform platform : config.platforms) {
                if (providers.containsKey(platform.name)) {
                    continue;
                }
                try {
                    AdProvider provider = (AdProvider) Class.forName(platform.provider).newInstance();
                    if (platform.config != null) {
                        provider.setConfig(platform.config);
                    }
                    provider.initSdk(application, platform.appKey);
                    provider.initialize(application);
                    providers.put(platform.name, provider);
                } catch (ReflectiveOperationException | ClassCastException e) {
                    Logger.error(TAG, "ad platform " + platform.name + " not started", e);
                }
            }
        }
        configurationLoaded = true;
        application.sendBroadcast(new Intent(ACTION_CONFIGURATION_LOAD).setPackage(application.getPackageName()));
    }

    public boolean isConfigurationLoaded() {
        return configurationLoaded;
    }

    public AdsStrategyProvider getStrategyProvider() {
        return strategyProvider;
    }

    /**
     * The strategy of the placement, or null when the configuration has none.
     */
    @Nullable
    public AdStrategy getStrategy(String adPosition) {
        if (config.strategies != null) {
            for (AdStrategy strategy : config.strategies) {
                if (strategy.getAdPosition() != null && strategy.getAdPosition().equals(adPosition)) {
                    return strategy;
                }
            }
        }
        return null;
    }

    /**
     * The started provider of the platform, or null.
     */
    @Nullable
    public AdProvider findProvider(String adName, String unitName, String adType) {
        return providers.get(adName);
    }

    @Nullable
    public AdProvider getAdPlatform(String adName) {
        return providers.get(adName);
    }

    /**
     * True when the platform's provider has started.
     */
    public boolean isPlatformActive(String adName) {
        return providers.containsKey(adName);
    }

    /**
     * True when the configuration lists the platform.
     */
    public boolean isPlatformEnabled(String adName) {
        if (config.platforms != null) {
            for (Platform platform : config.platforms) {
                if (adName.equals(platform.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Most ads a native feed loads at once; 0 keeps the feed's own maximum.
     */
    public int getNativeMaxCount() {
        return config.nativeMaxCount;
    }

    public AdBase createBannerAd(Context context, String unitId, String adName, String version) {
        AdProvider provider = providers.get(adName);
        return provider == null ? null : prepare(provider.createBanner(context, unitId, AdSlot.BANNER), adName);
    }

    public AdBase createFloatButtonAd(String unitId, String adName, String version) {
        AdProvider provider = providers.get(adName);
        return provider == null ? null : prepare(provider.createCustom(unitId, AdSlot.FLOAT_BUTTON), adName);
    }

    public AdBase createSplashAd(Activity activity, String unitId, String adName, String version) {
        AdProvider provider = providers.get(adName);
        return provider == null ? null : prepare(provider.createSplash(activity, unitId, AdSlot.SPLASH), adName);
    }

    public AdBase createInterstitialAd(Activity activity, String unitId, String adName, String version) {
        AdProvider provider = providers.get(adName);
        return provider == null ? null : prepare(provider.createInterstitial(activity, unitId, AdSlot.INTERSTITIAL), adName);
    }

    public AdBase createInterstitialWindowAd(Activity activity, String unitId, String adName, String version) {
        AdProvider provider = providers.get(adName);
        return provider == null ? null : prepare(provider.createInterstitialAd(activity, unitId, AdSlot.INTERSTITIAL_WINDOW), adName);
    }

    public AdBase createRewardAd(Context context, String unitId, String adName, String version) {
        AdProvider provider = providers.get(adName);
        return provider == null ? null : prepare(provider.createReward(context, unitId, AdSlot.REWARD), adName);
    }

    /**
     * A native ad that fills list rows, of the given native type.
     */
    public AdBase createListNativeAd(Context context, String unitId, String adName, String adType) {
        AdProvider provider = providers.get(adName);
        return provider == null ? null : prepare(provider.createNative(context, unitId, adType), adName);
    }

    /**
     * A native ad shown in place; the strategy sets its size from its type afterwards.
     */
    public AdBase createNativeAd(Context context, String unitId, String adName, String version) {
        AdProvider provider = providers.get(adName);
        return provider == null ? null : prepare(provider.createNative(context, unitId, AdSlot.NATIVE_SMALL), adName);
    }

    public NativeFeedAd createNativeFeedAd(Context context, String unitId, String adName) {
        AdProvider provider = providers.get(adName);
        return provider == null ? null : prepare(provider.newNativeFeed(context, unitId), adName);
    }

    /**
     * Shows the placement's interstitial over the activity, when the placement shows ads.
     */
    public void showInterstitial(Activity activity, String adPosition) {
        showInterstitialOnStart(activity, adPosition, null);
    }

    /**
     * Shows the placement's interstitial over the activity as it starts; the listener, if any,
     * hears which ad was chosen.
     */
    public void showInterstitialOnStart(Activity activity, String adPosition, @Nullable AbstractStrategyAd.StrategyAdListener listener) {
        AdStrategy strategy = getStrategy(adPosition);
        if (strategy == null || !strategy.isShow()) {
            return;
        }
        AbstractStrategyAd strategyAd = strategyProvider.create(strategy);
        if (listener != null) {
            strategyAd.setListener(listener);
        }
        strategyAd.i((ViewGroup) activity.findViewById(android.R.id.content));
    }

    /**
     * Gives a new ad its platform name and the ad log.
     */
    private <T extends AdBase> T prepare(T ad, String adName) {
        if (ad != null) {
            ad.setPlatform(adName);
            ad.setLogger(logger);
        }
        return ad;
    }

    /**
     * The ad configuration as the asset holds it.
     */
    static class AdConfig {
        int nativeMaxCount;
        List<Platform> platforms;
        List<AdStrategy> strategies;
    }

    /**
     * One ad platform: its name, the class of its provider, its app key and its ad units.
     */
    static class Platform {
        String name;
        String provider;
        String appKey;
        com.bytedance.sdk.commonsdk.biz.proguard.f5.a config;
    }
}
