package com.bytedance.sdk.commonsdk.biz.proguard.h6;

import android.os.SystemClock;

/**
 * Guard against double clicks on buttons that start or stop something.
 */
public final class a {
    private static final long MIN_CLICK_INTERVAL_MS = 500;
    private static long lastClickTime;

    private a() {
    }

    /**
     * Returns true when this click may be handled, false when it follows the last handled click
     * within half a second.
     */
    public static synchronized boolean a() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
