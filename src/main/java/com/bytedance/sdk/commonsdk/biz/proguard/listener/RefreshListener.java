/*
 * An interface only: header and footer events come through separate methods, and the moving,
 * released and start-animating methods each carry a height and a maxDragHeight next to the header
 * or footer they concern, while layout-wide events come through the three methods that take the
 * RefreshLayout itself.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.listener;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * Every event of a refresh layout: header and footer moving, release, animation start and finish,
 * state changes, and the layout being attached and detached.
 */
public interface RefreshListener {

    void onHeaderMoving(RefreshHeader header, int height, int maxDragHeight);

    void onHeaderReleased(RefreshHeader header, int height, int maxDragHeight);

    /**
     * Unlike onHeaderMoving, this header method also takes isDragging, percent and offset.
     */
    void onHeaderStartAnimating(RefreshHeader header, boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    void onHeaderFinish(RefreshHeader header, boolean success);

    void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    void onFooterReleased(RefreshFooter footer, int height, int maxDragHeight);

    void onFooterStartAnimating(RefreshFooter footer, int height, int maxDragHeight);

    void onFooterFinish(RefreshFooter footer, boolean success);

    /**
     * Both states are marked non-null, so an implementer may compare oldState with newState
     * without a null check.
     */
    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);

    /**
     * Takes the same non-null layout as onStateChanged.
     */
    void onLayoutAttached(@NonNull RefreshLayout refreshLayout);

    void onLayoutDetached(@NonNull RefreshLayout refreshLayout);
}
