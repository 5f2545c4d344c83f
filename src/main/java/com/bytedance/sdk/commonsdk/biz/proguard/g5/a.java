package com.bytedance.sdk.commonsdk.biz.proguard.g5;

import com.lordavia.minionscore.utils.Logger;

/**
 * Log of the ad callbacks.
 */
public class a {
    public void a(String tag, String message) {
        Logger.debug(tag, message);
    }
}
