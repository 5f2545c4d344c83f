package com.lordavia.electrodrumpad.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a coach-mark overlay over an activity: the screen is dimmed by a HighlightView with a
 * hole around each target view, and each target's tip layout is placed where its
 * OnPositionCallback says. A tap on the overlay closes it and calls the next listener.
 */
public class GuideBuilder {
    private static final int MASK_COLOR = 0x99000000;

    public enum LineStyle {FULL_LINE, DASH_LINE}

    public enum DashStyle {FULL_LINE, DASH_LINE}

    public enum Shape {RECTANGULAR, CIRCULAR}

    /**
     * Where the tip layout goes: margins in pixels inside the overlay.
     */
    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    /**
     * Receives the target's left and top and its rect in the overlay, and fills in the tip margins.
     */
    public interface OnPositionCallback {
        void onPosition(float x, float y, RectF rect, MarginInfo marginInfo);
    }

    public interface OnClickCallback {
        void onClick();
    }

    /**
     * One highlighted target, read by HighlightView.
     */
    static class HighlightItem {
        final int targetId;
        final int layoutRes;
        final OnPositionCallback positionCallback;
        final RectF rect = new RectF();
        final RectF margins = new RectF();
        Shape shape = Shape.RECTANGULAR;

        HighlightItem(int targetId, int layoutRes, OnPositionCallback positionCallback) {
            this.targetId = targetId;
            this.layoutRes = layoutRes;
            this.positionCallback = positionCallback;
        }
    }

    private final Activity activity;
    private final List<HighlightItem> items = new ArrayList<>();
    private boolean cancelableOutside;
    private boolean withShadow;
    private boolean highlightTarget = true;
    private LineStyle lineStyle = LineStyle.DASH_LINE;
    private OnClickCallback nextListener;
    private HighlightView highlightView;

    public GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * true: a tap anywhere on the overlay closes it.
     */
    public GuideBuilder setCancelableOutside(boolean cancelableOutside) {
        this.cancelableOutside = cancelableOutside;
        return this;
    }

    /**
     * true: the holes get a soft (blurred) edge.
     */
    public GuideBuilder setWithShadow(boolean withShadow) {
        this.withShadow = withShadow;
        return this;
    }

    /**
     * false: the targets are not cut out of the dimmed layer, only the tips show.
     */
    public GuideBuilder setHighlightTarget(boolean highlightTarget) {
        this.highlightTarget = highlightTarget;
        return this;
    }

    /**
     * The border drawn around each hole.
     */
    public GuideBuilder setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
        return this;
    }

    public GuideBuilder addHighlight(@IdRes int targetId, @LayoutRes int tipLayout, OnPositionCallback callback) {
        items.add(new HighlightItem(targetId, tipLayout, callback));
        return this;
    }

    /**
     * Called when the overlay is closed by a tap.
     */
    public void setOnNextListener(OnClickCallback listener) {
        this.nextListener = listener;
    }

    /**
     * Puts the overlay over the whole window; a second call while it shows does nothing.
     */
    public void show() {
        if (highlightView != null || activity.isFinishing()) {
            return;
        }
        refreshHighlightRects();
        highlightView = new HighlightView(activity, this, MASK_COLOR, items);
        highlightView.setBlurEnabled(withShadow);
        highlightView.setBorderStyle(lineStyle == LineStyle.FULL_LINE ? DashStyle.FULL_LINE : DashStyle.DASH_LINE);
        highlightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOutside) {
                    dismiss();
                    if (nextListener != null) {
                        nextListener.onClick();
                    }
                }
            }
        });
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(highlightView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (highlightView != null) {
            ViewGroup parent = (ViewGroup) highlightView.getParent();
            if (parent != null) {
                parent.removeView(highlightView);
            }
            highlightView = null;
        }
    }

    /**
     * Measures every target in window coordinates and asks its callback where the tip goes. A
     * target that is missing or not highlighted gets an empty rect.
     */
    void refreshHighlightRects() {
        View decor = activity.getWindow().getDecorView();
        for (HighlightItem item : items) {
            View target = activity.findViewById(item.targetId);
            if (target == null) {
                item.rect.setEmpty();
                continue;
            }
            Rect r = OverlayUtils.getRectInParent(decor, target);
            RectF targetRect = new RectF(r);
            item.rect.set(highlightTarget ? targetRect : new RectF());
            MarginInfo info = new MarginInfo();
            if (item.positionCallback != null) {
                item.positionCallback.onPosition(targetRect.left, targetRect.top, targetRect, info);
            }
            item.margins.set(info.leftMargin, info.topMargin, info.rightMargin, info.bottomMargin);
        }
    }
}
