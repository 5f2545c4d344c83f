/*
 * Callback that receives one long time value for each event.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.time;

public interface TimeListener {
    void onTimeEvent(long time);
}
