/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * holds the view that plays the current video ad.
 */
package com.unity3d.services.ads.api;

import com.unity3d.services.ads.video.c;

public class VideoPlayer {
    private static c videoPlayerView;

    public static c getVideoPlayerView() {
        return videoPlayerView;
    }

    public static void setVideoPlayerView(c view) {
        videoPlayerView = view;
    }
}
