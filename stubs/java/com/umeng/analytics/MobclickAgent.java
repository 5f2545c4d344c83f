package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.umsdk:common, which fails JVM bytecode
 * verification): an analytics SDK, so every call is accepted and nothing is recorded or sent.
 */
public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
    }

    public static void onProfileSignIn(String provider, String userId) {
    }

    public static void onProfileSignOff() {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
