package com.bytedance.sdk.commonsdk.biz.proguard.e5;

/**
 * An ad whose owner releases it when done with it.
 */
public interface b {
    void destroy();
}
