package com.bytedance.sdk.commonsdk.biz.proguard.h6;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Helpers for the pack-list cursors (server "updated_at" times) and the Alipay client.
 */
public final class j {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    private j() {
    }

    /**
     * Whether the second cursor time should be used instead of the first: when the first is
     * missing, or when both are set and the second is older (it then covers more rows).
     */
    public static boolean b(String first, String second) {
        if (first == null) {
            return second != null;
        }
        return second != null && h.a(second).getTime() < h.a(first).getTime();
    }

    /** The cursor time to use of the two (see b). */
    public static String c(String first, String second) {
        return b(first, second) ? second : first;
    }

    /** True when the Alipay client is not installed. */
    public static boolean d(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
