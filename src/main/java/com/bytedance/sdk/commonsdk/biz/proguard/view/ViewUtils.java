package com.bytedance.sdk.commonsdk.biz.proguard.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers of the ad units.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Removes the view from its parent, if it has one.
     */
    public static void detachView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
