/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx): a content widget.
 */
package com.bytedance.sdk.djx;

import androidx.fragment.app.Fragment;

public interface IDJXWidget {
    Fragment getFragment();

    void destroy();
}
