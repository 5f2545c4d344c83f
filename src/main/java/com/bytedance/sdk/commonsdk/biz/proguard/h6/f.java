package com.bytedance.sdk.commonsdk.biz.proguard.h6;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Screen measures.
 */
public final class f {
    private f() {
    }

    /** Height of the status bar in pixels, or 0 when the system does not define it. */
    public static int d(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
