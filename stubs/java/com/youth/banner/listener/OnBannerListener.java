package com.youth.banner.listener;

/**
 * Stand-in for Banner 1.x's click listener (com.youth.banner, not served by Maven Central).
 */
public interface OnBannerListener {
    /** Called with the index of the tapped slide. */
    void OnBannerClick(int position);
}
