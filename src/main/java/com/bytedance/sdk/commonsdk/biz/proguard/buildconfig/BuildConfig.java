package com.bytedance.sdk.commonsdk.biz.proguard.buildconfig;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.bytedance.ttsdk.ttvcbasekit";
    public static final String BUILD_TYPE = "release";
}
