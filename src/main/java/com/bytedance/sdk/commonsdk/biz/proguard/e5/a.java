package com.bytedance.sdk.commonsdk.biz.proguard.e5;

/**
 * Listener of one ad: told when the ad is clicked, closed, fails or has loaded.
 */
public interface a {
    /**
     * The ad was clicked and its landing page opened.
     */
    void c();

    /**
     * The ad was closed.
     */
    void d();

    /**
     * The ad failed to load or to show.
     */
    void g(String error);

    /**
     * The ad has loaded (for an ad shown in place, it is showing).
     */
    void h();
}
