package com.bytedance.sdk.commonsdk.biz.proguard.privacy;

/**
 * Gives the advertising id of the device, or null when there is none.
 */
public interface AdvertisingIdProvider {
    String getAdvertisingTrackingId();
}
