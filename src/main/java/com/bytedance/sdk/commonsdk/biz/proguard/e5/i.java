package com.bytedance.sdk.commonsdk.biz.proguard.e5;

import android.view.ViewGroup;

/**
 * Life of an ad on screen.
 */
public interface i {
    /**
     * Attaches the ad to the container, which loads and shows it.
     */
    void i(ViewGroup container);

    /**
     * Detaches the ad from the container.
     */
    void j(ViewGroup container);

    void pause();

    void resume();

    void destroy();
}
