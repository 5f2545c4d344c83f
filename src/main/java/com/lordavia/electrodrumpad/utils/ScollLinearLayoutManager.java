/*
 * Slows smooth scrolling by fixing the scroller's time per pixel. smoothScrollToPosition builds a
 * LinearSmoothScroller with that speed, sets the target and starts it.
 */
package com.lordavia.electrodrumpad.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager whose smooth scroll crawls slowly, for the rolling credits list.
 */
public class ScollLinearLayoutManager extends LinearLayoutManager {
    /**
     * Milliseconds per pixel at mdpi density.
     */
    private static final float MILLIS_PER_PIXEL = 8f;

    public ScollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // DENSITY_DEFAULT is 160, so at 480 dpi this gives 8 × 160 / 480 ≈ 2.67 ms per
                // pixel. On any screen that is 8 ms per dp.
                return MILLIS_PER_PIXEL * DisplayMetrics.DENSITY_DEFAULT / displayMetrics.densityDpi;
            }
        };
        // The target must be set before startSmoothScroll, which runs the scroller toward it.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
