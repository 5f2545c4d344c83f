package com.bytedance.sdk.commonsdk.biz.proguard.h6;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Notification checks.
 */
public final class c {
    private c() {
    }

    /** Whether the user allows this app to show notifications. */
    public static boolean a(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
