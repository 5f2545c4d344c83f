/*
 * SwipeRefreshLayout that tracks each gesture from ACTION_DOWN and, once a move is judged
 * horizontal, stops intercepting until that gesture ends; all other moves use the parent's
 * interception.
 */
package com.lordavia.electrodrumpad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 横向滑动超过阈值时不拦截事件，交给子视图处理
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private float startX, startY;
    private boolean isDragging;
    /**
     * Distance in pixels a finger must move before it counts as a drag.
     */
    private final int touchSlop;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The horizontal decision holds until UP or CANCEL, even if the finger later moves
                // vertically.
                if (isDragging) {
                    return false;
                }
                float endY = ev.getY();
                float endX = ev.getX();
                float xDiff = Math.abs(endX - startX);
                float yDiff = Math.abs(endY - startY);
                // Example with slop 24: dx 30, dy 10 is horizontal, while dx 30, dy 40 or dx 20
                // goes to the parent.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    isDragging = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
