package com.bytedance.sdk.commonsdk.biz.proguard.e5;

/**
 * Identity of the app given to the content (short-drama) SDK.
 */
public interface c {
    /**
     * Secret key.
     */
    String a();

    /**
     * Access key.
     */
    String b();

    /**
     * App id (the SDK's configuration); must not be empty.
     */
    String c();

    /**
     * Build number.
     */
    String d();

    String getAppName();

    String getChannel();

    int getVersionCode();

    String getVersionName();
}
