package com.bytedance.sdk.commonsdk.biz.proguard.e5;

import android.view.ViewGroup;

/**
 * A native feed ad laid out by the app: loads ads for the given number of items into the
 * container.
 */
public interface h {
    void b(ViewGroup container, int count);
}
