package com.bytedance.sdk.commonsdk.biz.proguard.m7;

import android.text.TextUtils;

/**
 * String checks of the login module.
 */
public final class b {
    private b() {
    }

    /** Whether the text is null or empty. */
    public static boolean a(String text) {
        return TextUtils.isEmpty(text);
    }
}
