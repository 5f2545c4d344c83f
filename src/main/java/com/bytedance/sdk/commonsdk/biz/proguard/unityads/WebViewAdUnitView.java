/*
 * Exposes the ads SDK's shared web view, reached through a.t().x(), as the ad-unit view. Nothing
 * is created or owned here: getView returns that view, or null when a.t() is null, and release and
 * the back button only detach it from its parent.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.unityads;

import android.os.Bundle;
import android.view.View;

import com.bytedance.sdk.commonsdk.biz.proguard.view.ViewUtils;
import com.unity3d.services.ads.adunit.AdUnitActivity;

public class WebViewAdUnitView implements AdUnitViewHandler {
    public WebViewAdUnitView() {
    }

    @Override
    public boolean release() {
        if (com.unity3d.services.core.webview.a.t() != null && com.unity3d.services.core.webview.a.t().x() != null) {
            ViewUtils.detachView(com.unity3d.services.core.webview.a.t().x());
        }

        // No reference is cleared, so release can run repeatedly and the view can be attached
        // again later.
        return true;
    }

    @Override
    public View getView() {
        return com.unity3d.services.core.webview.a.t() != null ? com.unity3d.services.core.webview.a.t().x() : null;
    }

    @Override
    public void onCreate(AdUnitActivity parent, Bundle savedInstanceState) {
    }

    @Override
    public boolean setupView(AdUnitActivity parent) {
        return true;
    }

    @Override
    public void onDestroy(AdUnitActivity parent) {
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
        this.release();
    }
}
