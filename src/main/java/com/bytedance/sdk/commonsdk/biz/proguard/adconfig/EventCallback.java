/*
 * Callback that takes an event id plus any number of string arrays.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.adconfig;

public interface EventCallback {
    void onEvent(String eventId, String[]... arrays);
}
