package com.bytedance.sdk.commonsdk.biz.proguard.lifecycle;

/**
 * Tells whether the app is in the foreground.
 */
public interface AppActiveProvider {
    boolean isAppActive();
}
