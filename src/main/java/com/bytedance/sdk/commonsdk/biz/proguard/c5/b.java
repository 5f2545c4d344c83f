package com.bytedance.sdk.commonsdk.biz.proguard.c5;

/**
 * A screen that hosts ads.
 */
public interface b {
    /**
     * Legacy hook of the ad host; it does nothing any more.
     */
    @Deprecated
    void h();
}
