/*
 * Implements every RefreshListener callback shown here with an empty body, so an instance can be
 * registered when no refresh events need handling, or subclassed to override only the callbacks
 * that matter. No state is kept and nothing is called back into the layout.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.refresh;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.bytedance.sdk.commonsdk.biz.proguard.listener.RefreshListener;
import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * Stateless, so one instance can serve several layouts.
 */
public class EmptyRefreshListener implements RefreshListener {

    @Override
    public void onHeaderMoving(RefreshHeader header, int height, int maxDragHeight) {
    }

    @Override
    public void onFooterFinish(RefreshFooter footer, boolean success) {
    }

    @Override
    public void onLayoutAttached(@NonNull RefreshLayout refreshLayout) {
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
    }

    @Override
    public void onFooterReleased(RefreshFooter footer, int height, int maxDragHeight) {
    }

    @Override
    public void onFooterStartAnimating(RefreshFooter footer, int height, int maxDragHeight) {
    }

    @Override
    public void onHeaderFinish(RefreshHeader header, boolean success) {
    }

    @Override
    public void onHeaderReleased(RefreshHeader header, int height, int maxDragHeight) {
    }

    @Override
    public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onLayoutDetached(@NonNull RefreshLayout refreshLayout) {
    }

    @Override
    public void onHeaderStartAnimating(RefreshHeader header, boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }
}
