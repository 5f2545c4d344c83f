/*
 * Lifecycle and view contract for an ad-unit activity, with a video-based and a web-view-based
 * implementation.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.unityads;

import android.os.Bundle;
import android.view.View;

import com.unity3d.services.ads.adunit.AdUnitActivity;

//包含视图的生命时间和其它接口
public interface AdUnitViewHandler {
    void onCreate(AdUnitActivity adUnitActivity, Bundle savedInstanceState);

    void onDestroy(AdUnitActivity adUnitActivity);

    void onPause(AdUnitActivity adUnitActivity);

    void onStart(AdUnitActivity adUnitActivity);

    void onResume(AdUnitActivity adUnitActivity);

    void onBackPressed(AdUnitActivity adUnitActivity);

    /**
     * VideoAdUnitView and WebViewAdUnitView both return true unconditionally from setupView and
     * release.
     */
    boolean setupView(AdUnitActivity adUnitActivity);

    boolean release();

    View getView();
}
