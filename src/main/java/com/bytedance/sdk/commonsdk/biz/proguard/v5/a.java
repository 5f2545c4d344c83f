package com.bytedance.sdk.commonsdk.biz.proguard.v5;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Permission checks.
 */
public final class a {
    private a() {
    }

    /** Whether the app holds the runtime permission. */
    public static boolean a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
