/*
 * Holds a single analytics service for the process and sets it up in two steps. First,
 * initializeWithConfig creates the service and pre-initializes it with the channel config. Then
 * initialize starts the service and registers it with EventTracker.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.stats;

import android.app.Application;

import com.bytedance.sdk.commonsdk.biz.proguard.analytics2.UmengAnalyzeService;
import com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker;
import com.lordavia.analyze.BaseChannelConfig;

public class AnalyticsManager {
    private static AnalyticsManager instance;
    private static final String APP_KEY = "YOUR_UMENG_APP_KEY";

    private UmengAnalyzeService analyticsSdk;

    private AnalyticsManager() {

    }

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public void initialize(Application app) {
        // analyticsSdk is assigned only in initializeWithConfig, so that method must be called
        // before this one.
        analyticsSdk.initAnalytics(app, "mi",APP_KEY);
        EventTracker.getInstance().register(analyticsSdk);
    }

    public void initializeWithConfig(Application app, BaseChannelConfig config) {
        analyticsSdk = new UmengAnalyzeService();
        analyticsSdk.setChannelConfig(config);
        // The version code and debug flag are fixed here rather than taken from the config.
        analyticsSdk.setVersionCode(168);
        analyticsSdk.setDebugMode(false);
        analyticsSdk.preInit(app, APP_KEY);
    }
}
