package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common, which fails JVM bytecode verification):
 * an analytics SDK, so initialising does nothing and nothing is recorded or sent.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    /** The test device's id and MAC, which this stand-in does not know: two empty strings. */
    public static String[] getTestDeviceInfo(Context context) {
        return new String[]{"", ""};
    }
}
