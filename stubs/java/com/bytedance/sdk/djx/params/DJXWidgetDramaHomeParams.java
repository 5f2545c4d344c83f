/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx): settings of the drama home.
 */
package com.bytedance.sdk.djx.params;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaHomeListener;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;

public class DJXWidgetDramaHomeParams {
    private DJXDramaDetailConfig detailConfig;
    private IDJXDramaHomeListener listener;
    /**
     * Kept only: the placeholder list has no page title or back button to show or hide.
     */
    private boolean showPageTitle = true;
    private boolean showBackBtn = true;

    public static DJXWidgetDramaHomeParams obtain(DJXDramaDetailConfig detailConfig) {
        DJXWidgetDramaHomeParams params = new DJXWidgetDramaHomeParams();
        params.detailConfig = detailConfig;
        return params;
    }

    public DJXWidgetDramaHomeParams listener(IDJXDramaHomeListener listener) {
        this.listener = listener;
        return this;
    }

    public DJXWidgetDramaHomeParams showPageTitle(boolean show) {
        this.showPageTitle = show;
        return this;
    }

    public DJXWidgetDramaHomeParams showBackBtn(boolean show) {
        this.showBackBtn = show;
        return this;
    }

    public DJXDramaDetailConfig getDetailConfig() {
        return detailConfig;
    }

    public IDJXDramaHomeListener getListener() {
        return listener;
    }
}
