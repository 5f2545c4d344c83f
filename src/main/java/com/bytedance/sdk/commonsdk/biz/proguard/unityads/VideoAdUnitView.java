/*
 * Supplies the ad-unit activity with a RelativeLayout containing one video player view, created in
 * setupView (called from onCreate) and torn down in release (called from onDestroy). The player
 * view is also registered globally with VideoPlayer, and release clears that registration only if
 * it still points at this view, so a newer registration is kept.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.unityads;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.commonsdk.biz.proguard.view.ViewUtils;
import com.unity3d.services.ads.adunit.AdUnitActivity;
import com.unity3d.services.ads.api.VideoPlayer;

public class VideoAdUnitView implements AdUnitViewHandler {

    private com.unity3d.services.ads.video.c videoPlayerView;
    private RelativeLayout container;

    public VideoAdUnitView() {
    }

    @Override
    public boolean release() {
        com.unity3d.services.core.log.a.d();
        if (this.videoPlayerView != null) {
            this.videoPlayerView.i();
            this.videoPlayerView.stopPlayback();
            // The view is detached from its parent before its reference is dropped.
            ViewUtils.detachView(this.videoPlayerView);
            if (this.videoPlayerView.equals(VideoPlayer.getVideoPlayerView())) {
                VideoPlayer.setVideoPlayerView(null);
            }

            // Nulling both fields makes repeated release calls skip these blocks.
            this.videoPlayerView = null;
        }

        if (this.container != null) {
            ViewUtils.detachView(this.container);
            this.container = null;
        }

        return true;
    }

    @Override
    public View getView() {
        return this.container;
    }

    @Override
    public void onCreate(final AdUnitActivity parent, Bundle savedInstanceState) {
        this.setupView(parent);
    }

    @Override
    public boolean setupView(AdUnitActivity parent) {
        com.unity3d.services.core.log.a.d();
        // Both creations are lazy, so repeated setupView calls reuse the existing views.
        if (this.container == null) {
            this.container = new RelativeLayout(parent);
        }

        if (this.videoPlayerView == null) {
            this.videoPlayerView = new com.unity3d.services.ads.video.c(parent);
            // -1 is MATCH_PARENT for both dimensions and rule 13 is CENTER_IN_PARENT, so the
            // player fills and centers in the container.
            android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
            layoutParams.addRule(13);
            this.videoPlayerView.setLayoutParams(layoutParams);
            this.container.addView(this.videoPlayerView);
            VideoPlayer.setVideoPlayerView(this.videoPlayerView);
        }

        return true;
    }

    @Override
    public void onDestroy(AdUnitActivity parent) {
        this.release();
    }

    @Override
    public void onPause(AdUnitActivity parent) {
    }

    @Override
    public void onStart(AdUnitActivity parent) {
    }

    @Override
    public void onResume(AdUnitActivity parent) {
    }

    @Override
    public void onBackPressed(AdUnitActivity parent) {
    }
}
