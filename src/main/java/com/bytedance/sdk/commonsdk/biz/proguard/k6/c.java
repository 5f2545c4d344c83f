package com.bytedance.sdk.commonsdk.biz.proguard.k6;

import android.os.SystemClock;

/**
 * Frame clock of the launchpad views.
 */
public final class c {
    private static long lastFrameMs;

    private c() {
    }

    /** Seconds since the previous call (0 on the first call). */
    public static synchronized float a() {
        long now = SystemClock.uptimeMillis();
        float elapsed = lastFrameMs == 0 ? 0f : (now - lastFrameMs) / 1000f;
        lastFrameMs = now;
        return elapsed;
    }
}
