/*
 * Decides whether the refresh layout may refresh or load more, either by a replaceable delegate or
 * by SmartUtil using a recorded touch point.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.refresh;

import android.graphics.PointF;
import android.view.View;

import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;

public class ScrollBoundaryChecker implements ScrollBoundaryDecider {
    /**
     * When set, it decides both checks and startPoint and enabled are ignored.
     */
    public ScrollBoundaryDecider delegate;
    public PointF startPoint;
    public boolean enabled = true;

    @Override
    public boolean canRefresh(View content) {
        if (delegate != null) {
            return delegate.canRefresh(content);
        }
        return com.scwang.smart.refresh.layout.util.SmartUtil.canRefresh(content, startPoint);
    }

    @Override
    public boolean canLoadMore(View content) {
        if (delegate != null) {
            return delegate.canLoadMore(content);
        }
        // enabled is used only here, as SmartUtil's third argument; canRefresh never reads it.
        return com.scwang.smart.refresh.layout.util.SmartUtil.canLoadMore(content, startPoint, enabled);
    }

}
