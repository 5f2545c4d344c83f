/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * the view that plays a video ad.
 */
package com.unity3d.services.ads.video;

import android.content.Context;
import android.widget.VideoView;

public class c extends VideoView {
    public c(Context context) {
        super(context);
    }

    /**
     * Stops the progress timer of the video; the stand-in keeps none.
     */
    public void i() {
    }
}
