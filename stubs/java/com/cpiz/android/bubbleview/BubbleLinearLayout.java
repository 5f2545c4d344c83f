package com.cpiz.android.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for BubbleView's BubbleLinearLayout (com.cpiz.android.bubbleview, not served by Maven
 * Central): a LinearLayout drawn as a rounded bubble with an arrow on the side named by its arrow
 * direction, the arrow lined up with the centre of the view it points to when that view is on the
 * same screen line. Only the members the app calls.
 */
public class BubbleLinearLayout extends LinearLayout implements BubbleStyle {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float arrowSize;
    private final float radius;
    private ArrowDirection direction = ArrowDirection.None;
    private View arrowTo;

    public BubbleLinearLayout(Context context) {
        this(context, null);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arrowSize = 8 * density;
        radius = 6 * density;
        paint.setColor(0xcc000000);
        setWillNotDraw(false);
    }

    /** Points the arrow at the given view. */
    public void setArrowTo(View view) {
        arrowTo = view;
        invalidate();
    }

    /** Puts the arrow on the given side and makes room for it. */
    public void setArrowDirection(ArrowDirection direction) {
        this.direction = direction == null ? ArrowDirection.None : direction;
        int a = (int) arrowSize;
        setPadding(getPaddingLeft() + (this.direction == ArrowDirection.Left ? a : 0),
                getPaddingTop() + (this.direction == ArrowDirection.Up ? a : 0),
                getPaddingRight() + (this.direction == ArrowDirection.Right ? a : 0),
                getPaddingBottom() + (this.direction == ArrowDirection.Down ? a : 0));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        RectF body = new RectF(direction == ArrowDirection.Left ? arrowSize : 0, direction == ArrowDirection.Up ? arrowSize : 0,
                w - (direction == ArrowDirection.Right ? arrowSize : 0), h - (direction == ArrowDirection.Down ? arrowSize : 0));
        path.reset();
        path.addRoundRect(body, radius, radius, Path.Direction.CW);
        float centre = arrowCentre(direction == ArrowDirection.Up || direction == ArrowDirection.Down);
        switch (direction) {
            case Up:
                path.moveTo(centre - arrowSize, body.top);
                path.lineTo(centre, 0);
                path.lineTo(centre + arrowSize, body.top);
                break;
            case Down:
                path.moveTo(centre - arrowSize, body.bottom);
                path.lineTo(centre, h);
                path.lineTo(centre + arrowSize, body.bottom);
                break;
            case Left:
                path.moveTo(body.left, centre - arrowSize);
                path.lineTo(0, centre);
                path.lineTo(body.left, centre + arrowSize);
                break;
            case Right:
                path.moveTo(body.right, centre - arrowSize);
                path.lineTo(w, centre);
                path.lineTo(body.right, centre + arrowSize);
                break;
            default:
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    /** The arrow's position along the side: the target's centre if known, else the middle. */
    private float arrowCentre(boolean horizontal) {
        float size = horizontal ? getWidth() : getHeight();
        float centre = size / 2;
        if (arrowTo != null && arrowTo.getWidth() > 0) {
            int[] target = new int[2];
            int[] self = new int[2];
            arrowTo.getLocationOnScreen(target);
            getLocationOnScreen(self);
            centre = horizontal ? target[0] + arrowTo.getWidth() / 2f - self[0] : target[1] + arrowTo.getHeight() / 2f - self[1];
        }
        return Math.max(radius + arrowSize, Math.min(size - radius - arrowSize, centre));
    }
}
