/*
 * Fixed build settings for the push module: its package name, a release build type, and debug
 * turned off.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.push;

public final class PushConstants {
    public static final String PUSH_PACKAGE = "com.lordavia.push.umeng";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG_ENABLED = false;
}
