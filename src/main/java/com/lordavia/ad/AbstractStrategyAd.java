/*
 * Picks one entry from an AdStrategy's display list, then creates or reuses the matching ad and
 * shows it in a container view. Subclasses choose the starting index through pickIndex.
 * loadFromIndex walks the list from there, skipping entries whose channel or country rule rejects
 * the device, and loadAd builds the ad through AdManager. Each bind to a container destroys the
 * previous current ad before selecting again, and this object then registers as a listener on the
 * new ad, so g can advance displayIndex and rebind the same container. loadedAds keeps created ads
 * until they are destroyed.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bytedance.sdk.commonsdk.biz.proguard.e5.a;
import com.bytedance.sdk.commonsdk.biz.proguard.e5.i;
import com.lordavia.ad.base.AbstractSplashAd;
import com.lordavia.ad.base.AdBase;
import com.lordavia.ad.base.AdProvider;
import com.lordavia.ad.base.CachedAdBase;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.base.NativeFeedAd;
import com.lordavia.ad.strategy.AdDisplay;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdUnitInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 由开发者构造实例，可以在某个特定场景下依次或轮流显示广告
 */
public abstract class AbstractStrategyAd implements i, a {
    public static final String TAG = "StrategyAd";
    protected AdStrategy strategy;
    protected List<AdBase> loadedAds;
    /**
     * Size of the display list at construction time. It is the modulus for rotation in g and the
     * retry limit when the strategy's retryTimes is 0.
     */
    protected int displayCount = 0;
    /**
     * Passed to setPreload on the current ad just before it is shown.
     */
    private boolean fitInContainer;
    // 广告位是否为列表
    private boolean listMode = false;
    // 显示索引（当前广告）
    private int displayIndex = 0;
    // 已经尝试加载广告的次数
    protected int retryCount = 0;
    /**
     * 是否正在重新尝试加载广告
     */
    public boolean retrying = false;
    /**
     * Held weakly so this object does not keep the container view alive; g rotates and rebinds
     * only while the view still exists.
     */
    private WeakReference<ViewGroup> containerRef;
    private StrategyAdListener listener;
    // 传给开屏广告的类
    private Class adClass;
    /**
     * Ad produced by the last loadAd call; null when no entry produced an ad.
     */
    private AdBase currentAd;

    public AbstractStrategyAd(AdStrategy strategy) {
        this.strategy = strategy;
        // Any position name containing "list" makes native entries create list or feed ads instead
        // of single native ads.
        this.listMode = strategy.getAdPosition().contains("list");
        if (strategy.getDisplay() != null) {
            displayCount = strategy.getDisplay().size();
        }
        loadedAds = new ArrayList<>();
    }

    /**
     * 按显示配置加载广告，结果保存为当前广告
     */
    private void loadAd(Context context, AdDisplay adDisplay) {
        // 检查缓存里是否含有相应的配置
        for (AdBase adBase : loadedAds) {
            // Reuses a cached ad whose platform and type match the entry instead of creating a
            // second one; the search stops at the first match.
            if (adBase.getPlatform().equals(adDisplay.getAdName()) && adBase.getType().equals(adDisplay.getAdType())) {
                currentAd = adBase;
                return;
            }
        }

        String adName = adDisplay.getAdName();
        String adType = adDisplay.getAdType();
        // 显示配置中的版本
        String version = adDisplay.getVersion();
        // 找到相应的广告商，通道
        AdProvider adProvider = AdManager.getInstance().findProvider(adName,adDisplay.getUnitName(), adType);
        AdBase adView = null;
        if (adProvider != null) {
            // 以广告商返回的名称为准
            if (!adName.equals(adProvider.getAppId())) {
                // This rewrites the entry inside the strategy itself, so later cache lookups
                // compare against the provider's id.
                adDisplay.setAdName(adProvider.getAppId());
            }
            com.bytedance.sdk.commonsdk.biz.proguard.f5.a adConfig = adProvider.getConfig();
            // 显示配置中的广告位置id
            String unitId = adDisplay.getUnitId();
            boolean isListNative = false;
            // An explicit unit id in the entry wins. Otherwise the unit id, version and
            // list-native flag come from the provider config, and only in this case does the
            // entry's own version get replaced.
            if (TextUtils.isEmpty(unitId)) {
                // 根据adType和unitName去找到广告位置id
                AdUnitInfo unitInfo = adConfig.b(adDisplay.getUnitName(), adDisplay.getAdType());
                if (unitInfo != null) {
                    unitId = unitInfo.getUnitId();
                    version = unitInfo.getVersion();
                    isListNative = unitInfo.isListNative();
                }
            }
            // 没有合法的广告位置id
            if (TextUtils.isEmpty(unitId)) {
                currentAd = null;
                return;
            }
            // Types are matched exactly, except native, where any type containing "native"
            // qualifies. An unknown type leaves adView null, so currentAd becomes null and nothing
            // is cached.
            if ("banner".equals(adType)) {
                adView = AdManager.getInstance().createBannerAd(context, unitId, adName, version);
            } else if ("float_button".equals(adType)) {
                adView = AdManager.getInstance().createFloatButtonAd(unitId, adName, version);
            } else if ("splash".equals(adType)){
                // Splash and interstitial ads are created with the Activity resolved from the
                // context, not with the context itself.
                Activity activity = AdBase.getActivity(context);
                adView = AdManager.getInstance().createSplashAd(activity, unitId, adName, version);
            } else if ("interstitial".equals(adType)) {
                Activity activity = AdBase.getActivity(context);
                adView = AdManager.getInstance().createInterstitialAd(activity, unitId, adName, version);
            } else if ("interstitial_window".equals(adType)) {
                Activity activity = AdBase.getActivity(context);
                adView = AdManager.getInstance().createInterstitialWindowAd(activity, unitId, adName, version);
            } else if ("reward".equals(adType)) {
                adView = AdManager.getInstance().createRewardAd(context, unitId, adName, version);
            } else if (adType.contains("native")) {
                if (listMode) {
                    if (isListNative) {
                        adView = AdManager.getInstance().createListNativeAd(context, unitId, adName, adType);
                    } else {
                        NativeFeedAd nf =  AdManager.getInstance().createNativeFeedAd(context, unitId, adName);
                        adView = nf;
                        // A max count of 0 leaves the feed ad's own limit in place.
                        int n  = AdManager.getInstance().getNativeMaxCount();
                        if ( n != 0) {
                            nf.setMaxCount(n);
                        }
                        nf.setLoading(adDisplay.isUseTopMost());
                    }
                } else {
                    adView = AdManager.getInstance().createNativeAd(context, unitId, adName, version);
                }
                // 按广告类型设置原生广告
                ((CachedAdBase) adView).setSizeFromName(adType);
            }

            if (adView != null) {
                adView.setType(adType);
            }
        }

        // Only newly created ads reach this point with a value. Each is tagged with the strategy
        // position and cached so later lookups can reuse it.
        if (adView != null) {
            adView.setPosition(strategy.getAdPosition());
            loadedAds.add(adView);
        }
        currentAd = adView;
    }

    /**
     * 检查渠道或地区配置是否对目标值有效:
     *   - 为空时有效
     *   - 目标值为 * 时有效
     *   - @ 开头的，包含目标值时有效
     *   - ! 开头的，不包含目标值时有效
     *
     * @param strategy  渠道或地区配置
     * @param target    当前渠道或国家代码（小写）
     * @return true      表示有效
     */
    private boolean contains(String strategy, String target){
        // Example: rule "@us,gb" with target "us" gives true, and rule "!cn" with target "us"
        // gives true. A non-empty rule that starts with neither prefix gives false unless the
        // target is "*".
        if (TextUtils.isEmpty(strategy)) {
            return true;
        }
        if (target.equals("*")){
            return true;
        }
        if (strategy.startsWith("@") && strategy.contains(target)){
            return true;
        } else if (strategy.startsWith("!") && !strategy.contains(target)) {
            return true;
        }
        return false;
    }

    protected int getDisplayIndex() {
        return displayIndex;
    }

    public AdStrategy getStrategy() {
        return strategy;
    }

    /**
     * 选择下一个要显示的索引
     */
    protected abstract int pickIndex();

    public boolean isRetrying(){
        return retrying;
    }

    public void setFitInContainer(boolean fitInContainer) {
        this.fitInContainer = fitInContainer;
    }

    public void setListener(StrategyAdListener listener) {
        this.listener = listener;
    }

    // 加载失败回调：按策略轮换到下一个广告重试
    @Override
    public void g(String error) {
        // Cleared first, so the flag is true only while a rotation started by this call is
        // running.
        retrying = false;
        /**
         * 重试次数为0时，重试超过显示数量即停止；否则超过指定的重试次数即停止。
         */
        if (getStrategy().getRetryTimes() == 0 ? retryCount > displayCount : retryCount > getStrategy().getRetryTimes()) {
            return;
        }
        // Without an allowed retry or a live container, nothing rotates and retryCount stays
        // unchanged.
        if (getStrategy().canRetry() && containerRef != null && containerRef.get() != null) {
            retrying = true;
            // 轮询
            retryCount++;
            // The advanced index only matters if pickIndex returns displayIndex, as
            // SequentialStrategyAd does. The call to i then destroys the failed ad and reloads
            // through bindContainer.
            displayIndex = (displayIndex + 1) % displayCount;
            i(containerRef.get());
        }

        Log.d(TAG, String.format(Locale.getDefault(), "strategy adPosition:%s, retryTimes:%d", getStrategy().getAdPosition(), retryCount));
    }

    @Override
    public void c() {

    }

    @Override
    public void d() {

    }

    @Override
    public void h() {

    }


    /**
     * 选择广告并显示到容器中
     */
    @Override
    public void i(ViewGroup focusView) {
        // bindContainer always rebuilds the current ad, so each call to i or j destroys the
        // previous ad and selects a new one before anything is shown.
        bindContainer(focusView);
        if (getCurrentAd() != null) {
            // 原生广告高度自适应内容
            if ( (getCurrentAd()).getType().contains("native")) {
                ViewGroup.LayoutParams params = focusView.getLayoutParams();
                // Reuses the container's existing layout params, so the container must already
                // have them when this runs.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                focusView.setLayoutParams(params);
            }
            (getCurrentAd()).setPreload(fitInContainer);
            // Splash ads receive the class given to setAdClass before being shown; it stays null
            // if setAdClass was never called.
            if (getCurrentAd() instanceof AbstractSplashAd) {
                ((AbstractSplashAd) getCurrentAd()).onPreload(adClass);
            }
            (getCurrentAd()).i(focusView);
        }
    }

    @Override
    public void j(ViewGroup focusView) {
        // Runs the same selection step as i, then passes the container to the ad's j instead of i.
        bindContainer(focusView);
        if (getCurrentAd() != null) {
            (getCurrentAd()).j(focusView);
        }
    }

    public void setAdClass(Class splashActivityClass) {
        this.adClass = splashActivityClass;
    }

    /**
     * 从指定索引开始轮询显示配置，加载第一个符合渠道和地区的广告。
     */
    protected void loadFromIndex(Context context, int startIndex) {

        // Lowercased because contains compares rules case-sensitively against these values.
        String currentChannelName = AdManager.getInstance().getChannel();
        if (currentChannelName != null) {
            currentChannelName = currentChannelName.toLowerCase();
        }
        // java 使用的国家代码是大写的
        String currentCountry = Locale.getDefault().getCountry();
        if (currentCountry != null) {
            currentCountry = currentCountry.toLowerCase();
        }

        List<AdDisplay> adDisplayList = getStrategy().getDisplay();
        // A start index past the end means no entry is tried, and control falls through to the
        // no-ad check.
        if (adDisplayList != null && startIndex < adDisplayList.size()) {
            int tryCount = 0;

            // Tries each entry at most once and wraps around. With three entries and startIndex 2,
            // the order is 2, 0, 1.
            do {
                tryCount++;
                // startIndex 循环显示
                if (tryCount > adDisplayList.size()) {
                    break;
                }
                startIndex %= adDisplayList.size();
                // 获取广告配置
                AdDisplay adDisplay = adDisplayList.get(startIndex);

                // A null entry is skipped. A null channel or country on an entry places no
                // restriction.
                boolean isAppProvider = adDisplay != null;
                // 是否包含合法的渠道信息
                if (adDisplay != null) {
                    String channelName = adDisplay.getChannel();
                    if (channelName != null) {
                        isAppProvider = isAppProvider && contains(channelName, currentChannelName);
                    }
                }
                // 是否包含合法的地区信息
                if (isAppProvider && adDisplay != null) {
                    String country = adDisplay.getCountry();
                    if (country != null) {
                        isAppProvider = isAppProvider && contains(country, currentCountry);
                    }
                }
                // 获取合法广告
                if (isAppProvider) {
                    // load ad configured with provider and adUnit
                    loadAd(context, adDisplay);
                    // ad load completed successfully
                    if ((getCurrentAd()) != null) {
                        // Records which entry produced the ad, so rotation in g and sequential
                        // picking continue from it.
                        displayIndex = startIndex;
                        Log.d(TAG, String.format(Locale.getDefault(), "active spaceAd adName:%s adtype:%s  unitName:%s", adDisplay.getAdName(), adDisplay.getAdType(), adDisplay.getUnitName()));
                        if (listener != null) {
                            listener.onAdSelected(getCurrentAd());
                        }
                        break;
                    }
                }
                // 选择下一个广告
                startIndex += 1;
            } while (true);
        }
        // 没有合法的广告
        if ( (getCurrentAd()) == null && listener != null) {
            listener.onNoAd();
        }
    }

    @Deprecated
    @Nullable
    public NativeFeedAd getNativeAd(ViewGroup focusView) {
        // Like i, this selects a new ad for the container first. It returns null when the chosen
        // ad is not a NativeFeedAd.
        bindContainer(focusView);
        if (getCurrentAd() != null && getCurrentAd() instanceof NativeFeedAd) {
            return (NativeFeedAd) getCurrentAd();
        } else {
            return null;
        }
    }

    @Nullable
    public NativeAd getNativeAdView(ViewGroup focusView) {
        // Selects a new ad for the container first, then returns it only if it is a NativeAd.
        bindContainer(focusView);

        if (getCurrentAd() != null && getCurrentAd() instanceof NativeAd) {
            return (NativeAd) getCurrentAd();
        } else {
            return null;
        }
    }

    private void bindContainer(ViewGroup focusView) {
        // A null container leaves the current ad, the cache and the stored container untouched.
        if (focusView == null) {
            return;
        }
        // The old ad is stopped and destroyed, then removed from the cache so loadAd cannot hand
        // it back.
        containerRef = new WeakReference<>(focusView);
        if (getCurrentAd() != null) {
            (getCurrentAd()).clearListeners();
            (getCurrentAd()).pause();
            (getCurrentAd()).destroy();
            // 从缓存中移除已销毁的广告
            if (loadedAds != null) {
                loadedAds.remove(getCurrentAd());
            }
            currentAd = null;
        }

        // The subclass decides where the search starts. The new ad then reports its callbacks to
        // this object.
        int startIndex = pickIndex();
        loadFromIndex(focusView.getContext(), startIndex);
        if ( (getCurrentAd()) != null) {
            (getCurrentAd()).addListener(this);
        }
    }

    public AdBase getCurrentAd() {
        return currentAd;
    }

    @Override
    public void pause() {
        if ( (getCurrentAd()) != null) {
            (getCurrentAd()).pause();
        }
    }

    @Override
    public void resume() {
        if ( (getCurrentAd()) != null) {
            (getCurrentAd()).resume();
        }
    }

    @Override
    public void destroy() {
        // Destroys every cached ad. This includes the current one, because loadAd either takes
        // currentAd from the cache or adds the new ad to it.
        if (loadedAds != null) {
            for (AdBase adBase: loadedAds) {
                if (adBase != null) {
                    adBase.destroy();
                    adBase.clearListeners();
                }
            }

            loadedAds.clear();
            currentAd = null;
        }
    }

    /**
     * Receives the result of each selection: either the chosen ad or notice that no entry
     * qualified.
     */
    public interface StrategyAdListener {

        void onAdSelected(AdBase adBase);

        void onNoAd();
    }

    /**
     * Empty implementation, so callers override only the callback they need.
     */
    public static class StrategyAdAdapter implements StrategyAdListener {

        @Override
        public void onAdSelected(AdBase adBase) {

        }

        @Override
        public void onNoAd() {

        }
    }
}
