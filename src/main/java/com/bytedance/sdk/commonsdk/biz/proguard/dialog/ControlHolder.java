/*
 * Holds an image button, a view and an enabled flag that starts false, with a fixed state constant
 * of 1.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.dialog;

import android.view.View;
import android.widget.ImageButton;

public class ControlHolder {
    private static final int DEFAULT_STATE = 1;
    private ImageButton button;
    private View view;
    private boolean enabled = false;

}
