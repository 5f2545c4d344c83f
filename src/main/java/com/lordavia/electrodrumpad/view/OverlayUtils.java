/*
 * Adds an inflated layout to an Activity's decor view as an overlay that removes itself when
 * clicked. It can remove overlays one at a time or by layout id. It also computes a view's offset
 * inside an ancestor by summing hit rects up its parent chain.
 */
package com.lordavia.electrodrumpad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

class OverlayUtils {
    private OverlayUtils() {

    }

    static void addOverlay(@NonNull final Activity activity, @LayoutRes int layout,
                           @NonNull final OnOverlayClickListener onClickListener) {
        final View view = View.inflate(activity, layout, null);
        // The layout id serves as both tag key and value, which meets setTag's need for a
        // resource-id key and lets removeLayoutOverlay find the view.
        view.setTag(layout, layout);
        // 获取Activity的根结点
        FrameLayout rootView = (FrameLayout) findDecorView(activity);
        rootView.addView(view);
        // 布局添加点击事件
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The overlay is detached before the listener runs.
                removeOverlay(activity, view);
                onClickListener.onClick(view);

            }
        });
    }

    static ViewGroup getDecorView2(@NonNull Activity activity) {
        if (activity != null) {
            return (ViewGroup) activity.getWindow().getDecorView();
        } else {
            return null;
        }
    }

    static Rect getRectInParent(View parent, View child) {
        if (child == null || parent == null) {
            throw new IllegalArgumentException("parent and child can not be null .");
        }
        View decorView = null;
        Context context = child.getContext();
        if (context instanceof Activity) {
            decorView = ((Activity) context).getWindow().getDecorView();
        }
        Rect ret = new Rect();
        Rect tmp = new Rect();
        if (child == parent) {
            child.getHitRect(ret);
            return ret;
        }
        View v = child;
        // Each step adds one view's hit-rect offset within its parent: a child at (10, 20) inside
        // a view at (5, 100) inside parent gives (15, 120). If the context is not an Activity,
        // decorView stays null and only reaching parent ends the walk.
        while (!(v == decorView || v == parent)) {
            v.getHitRect(tmp);
            if (!("android.support.v4.app.NoSaveStateFrameLayout".equals(v.getClass().getName()))) {
                ret.left += tmp.left;
                ret.top += tmp.top;
            }
            v = (View) v.getParent();
        }
        // The size comes from the last measure, not from the hit rect.
        ret.right = ret.left + child.getMeasuredWidth();
        ret.bottom = ret.top + child.getMeasuredHeight();
        return ret;
    }

    private static ViewGroup findDecorView(@NonNull Activity activity) {
        if (activity != null) {
            return (ViewGroup) activity.getWindow().getDecorView();
        } else {
            return null;
        }
    }

    static void removeOverlay(@NonNull Activity activity, @NonNull View view) {
        FrameLayout rootView = (FrameLayout) findDecorView(activity);
        rootView.removeView(view);
    }

    static void removeLayoutOverlay(@NonNull Activity activity, @LayoutRes int layout) {
        FrameLayout rootView = (FrameLayout) findDecorView(activity);
        // Walking backward keeps the indices of unvisited children valid after a removal.
        for (int i = rootView.getChildCount() - 1; i >= 0; i--) {
            if (rootView.getChildAt(i).getTag(layout) != null) {
                rootView.removeViewAt(i);
            }
        }
    }


    interface OnOverlayClickListener {
        void onClick(View view);
    }
}
