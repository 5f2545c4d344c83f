/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * the web view app that runs the ads. None runs here: t() answers null.
 */
package com.unity3d.services.core.webview;

import android.webkit.WebView;

public class a {
    private static a current;
    private WebView webView;

    /**
     * The running web view app, or null.
     */
    public static a t() {
        return current;
    }

    /**
     * Its web view.
     */
    public WebView x() {
        return webView;
    }
}
