package com.bytedance.sdk.commonsdk.biz.proguard.e5;

import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A native ad that fills rows of a list: loaded for a number of rows, then drawn row by row.
 */
public interface f {
    /**
     * Draws the ad of the given row into the row's container.
     */
    void a(LinearLayout container, int index);

    /**
     * Loads ads for the given number of rows.
     */
    void b(ViewGroup container, int count);
}
