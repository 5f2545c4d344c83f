package com.bytedance.sdk.commonsdk.biz.proguard.analytics;

import android.app.Application;

public class AnalyticsTracker {
    public static final String TRACKING_ID = "UA-00000000-0";

    private static AnalyticsTracker instance;

    private AnalyticsTracker() {

    }

    public final static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }

        return instance;
    }

    /**
     * 初始化（空实现）
     * @param application 应用程序
     * @param trackerId tracker的ID
     * @param appName 应用的应用名称
     * @param channelId 渠道ID
     */
    public final synchronized void init(Application application, final String trackerId, String appName, String channelId) {

    }

    /**
     * 页面统计（空实现）
     * @param screenName 页面名字
     */
    public void trackScreen(String screenName) {
    }

    /**
     * 事件统计（空实现）
     * @param category 类型
     * @param action 事件名字
     * @param label 事件标签
     */
    public void trackEvent(String category, String action, String label) {
    }
}
