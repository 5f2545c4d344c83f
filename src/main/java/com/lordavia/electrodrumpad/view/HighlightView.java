/*
 * Covers the screen with a translucent mask bitmap and cuts each highlight item's rect out of it
 * as a rounded rectangle or circle, optionally outlined. It also places one inflated layout per
 * item, positioned by that item's margins. Item views are inflated in the constructor. Each layout
 * pass with changed bounds calls drawMask, which reads the item rects after calling the
 * GuideBuilder's refreshHighlightRects, and then relayoutChildren, which reapplies the margins.
 * onDraw paints the finished bitmap before FrameLayout draws the children on top, and the setters
 * only change fields without redrawing.
 */
package com.lordavia.electrodrumpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordavia.minionscore.utils.Logger;

import java.util.List;

/**
 * 高亮引导
 */
class HighlightView extends FrameLayout {

    private static final int DEFAULT_BLUR_WIDTH = 15;
    private static final int DEFAULT_CORNER_RADIUS = 6;
    /**
     * Painting the fully transparent eraser colour with SRC_OUT leaves zero alpha wherever a shape
     * lands, so each highlight shape becomes a see-through hole in the mask.
     */
    private static final PorterDuffXfermode SRC_OUT_MODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

    private LayoutInflater inflater;
    private List<GuideBuilder.HighlightItem> items;
    private Bitmap maskBitmap;
    private Paint paint;
    private Context context;
    private GuideBuilder callback;

    /**
     * 阴影层
     */
    private boolean blurEnabled = false;
    private int maskColor = 0x99000000;

    /**
     * 边框
     */
    private boolean borderEnabled = true;
    private int blurWidth = DEFAULT_BLUR_WIDTH;
    private int cornerRadius = DEFAULT_CORNER_RADIUS;
    private int borderColor = 0x99000000;
    private GuideBuilder.DashStyle borderStyle = GuideBuilder.DashStyle.DASH_LINE;
    private float borderWidth = 3;
    private float[] dashIntervals;
    private int dashPhase = 1;

    /**
     * The list is held by reference, not copied, so later changes to it are seen by drawMask.
     */
    public HighlightView(@NonNull Context context, @NonNull GuideBuilder callback, int maskColor, @NonNull List<GuideBuilder.HighlightItem> items) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.maskColor = maskColor;


        // A FrameLayout skips onDraw by default; without this the mask bitmap would never be
        // painted.
        setWillNotDraw(false);
        // initPaint also inflates the item views, so inflater and items must be assigned before it
        // runs.
        initPaint();
    }


    /**
     * Inflates one layout per item with this view as parent but not attached, so the view carries
     * FrameLayout.LayoutParams for updateMargins to cast. An item whose inflated margins already
     * equal its own margins still gets a view. relayoutChildren pairs child i with items.get(i).
     */
    private void addItemViews() {
        for (GuideBuilder.HighlightItem item : items) {
            View v = inflater.inflate(item.layoutRes, HighlightView.this, false);
            // A null result means the inflated margins already match, so the view's own params are
            // used; the margins and gravity are then set either way.
            FrameLayout.LayoutParams params = updateMargins(v, item);
            if (params == null) {
                params = (FrameLayout.LayoutParams) v.getLayoutParams();
            }
            params.leftMargin = (int) item.margins.left;
            params.topMargin = (int) item.margins.top;
            params.rightMargin = (int) item.margins.right;
            params.bottomMargin = (int) item.margins.bottom;
            int horGravity;
            // RELATIVE_HORIZONTAL_GRAVITY_MASK covers both the START and END bits, so the AND
            // keeps the chosen value; an item with right margin 20 and bottom margin 0 ends up
            // END|TOP, pinned to the top-right corner with margins measured from those edges.
            if (params.rightMargin != 0) {
                horGravity = Gravity.END;
                params.gravity = Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & horGravity;
            } else {
                horGravity = Gravity.START;
                params.gravity = Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & horGravity;
            }
            if (params.bottomMargin != 0) {
                params.gravity |= Gravity.BOTTOM;
            } else {
                params.gravity |= Gravity.TOP;
            }
            addView(v, params);
        }

    }


    private void drawMask() {
        // A new bitmap at the measured size is made on each call; Bitmap.createBitmap throws if
        // either size is zero.
        maskBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawColor(maskColor);
        // The shared paint is changed in place, so its Xfermode, colour and any blur filter stay
        // set on it after this call.
        Paint eraser = paint;
        eraser.setXfermode(SRC_OUT_MODE);
        eraser.setColor(Color.parseColor("#00000000"));
        if (blurEnabled) {
            try {
                // SOLID keeps the shape's interior as drawn and blurs only outside its edge, so
                // each hole gets a soft rim.
                eraser.setMaskFilter(new BlurMaskFilter(blurWidth, BlurMaskFilter.Blur.SOLID));
            } catch (Throwable e) {
                Logger.error("HightLightView setBlurWidth error.", e);
            }
        }
        callback.refreshHighlightRects();
        for (GuideBuilder.HighlightItem item : items) {
            if (item.shape != null) {
                switch (item.shape) {
                    case RECTANGULAR:
                        maskCanvas.drawRoundRect(item.rect, cornerRadius, cornerRadius, eraser);
                        if (borderEnabled) {
                            drawRectBorder(maskCanvas, item);
                        }
                        break;
                    case CIRCULAR:
                        // The circle is centred on the rect and passes near its corners: a 100 by
                        // 60 rect gives r0 50, r1 30 and radius sqrt(2500 + 900), about 58.3,
                        // truncated to 58.
                        float w = item.rect.width();
                        float h = item.rect.height();
                        float r0 = w / 2.0f;
                        float r1 = h / 2.0f;
                        int radius = (int) Math.sqrt(Math.pow(r0, 2) + Math.pow(r1, 2));
                        maskCanvas.drawCircle(item.rect.right - r0, item.rect.bottom - r1, radius, eraser);
                        if (borderEnabled) {
                            drawCircleBorder(maskCanvas, item, r0, r1, radius);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                maskCanvas.drawRoundRect(item.rect, cornerRadius, cornerRadius, eraser);
                if (borderEnabled) {
                    drawRectBorder(maskCanvas, item);
                }
            }
        }
    }


    /**
     * Returns null when all four margins, truncated to int, already match the item; otherwise it
     * edits the view's existing params in place, sets gravity the same way addItemViews does, and
     * returns that same object.
     */
    @Nullable
    private FrameLayout.LayoutParams updateMargins(View v, GuideBuilder.HighlightItem item) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        if (lp.leftMargin == (int) item.margins.left && lp.topMargin == (int) item.margins.top &&
                lp.rightMargin == (int) item.margins.right && lp.bottomMargin == (int) item.margins.bottom) {
            return null;
        }
        lp.leftMargin = (int) item.margins.left;
        lp.topMargin = (int) item.margins.top;
        lp.rightMargin = (int) item.margins.right;
        lp.bottomMargin = (int) item.margins.bottom;
        if (lp.rightMargin != 0) {
            lp.gravity = Gravity.END;
            lp.gravity = Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & lp.gravity;
        } else {
            lp.gravity = Gravity.START;
            lp.gravity = Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & lp.gravity;
        }
        if (lp.bottomMargin != 0) {
            lp.gravity |= Gravity.BOTTOM;
        } else {
            lp.gravity |= Gravity.TOP;
        }
        return lp;
    }

    /**
     * Strokes the outline onto the mask bitmap with a fresh paint in the default blend mode, so
     * the border shows at the hole's edge; centre and radius match the hole drawn by drawMask.
     */
    private void drawCircleBorder(Canvas maskCanvas, GuideBuilder.HighlightItem item, float r0, float r1, int radius) {
        Paint borderPaint = new Paint();
        borderPaint.reset();
        // 如果是虚线
        if (borderStyle == GuideBuilder.DashStyle.DASH_LINE) {
            borderPaint.setPathEffect(new DashPathEffect(dashIntervals, dashPhase));
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dpToPx(borderWidth));
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        Path circlePath = new Path();
        circlePath.addCircle(item.rect.right - r0, item.rect.bottom - r1, radius, Path.Direction.CW);
        maskCanvas.drawPath(circlePath, borderPaint);
    }

    /**
     * Outlines item.rect with square corners, while the hole itself is rounded by cornerRadius.
     */
    private void drawRectBorder(Canvas maskCanvas, GuideBuilder.HighlightItem item) {
        Paint borderPaint = new Paint();
        borderPaint.reset();
        if (borderStyle == GuideBuilder.DashStyle.DASH_LINE) {
            borderPaint.setPathEffect(new DashPathEffect(dashIntervals, dashPhase));
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dpToPx(borderWidth));
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        // 绘制边框
        Path rectPath = new Path();
        rectPath.addRect(item.rect, Path.Direction.CW);
        maskCanvas.drawPath(rectPath, borderPaint);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        addItemViews();
        // Four pixels are computed for each dash and gap at the current density; at density 2 this
        // gives {8, 8}.
        dashIntervals = new float[]{dpToPx(4), dpToPx(4)};
    }

    /**
     * Assumes the child count does not exceed items.size(); a child past the end of items makes
     * items.get(i) throw.
     */
    private void relayoutChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            FrameLayout.LayoutParams params = updateMargins(child, items.get(i));
            // setLayoutParams is still needed although updateMargins already changed the params in
            // place, because it requests a new layout; unchanged children are skipped.
            if (params != null) child.setLayoutParams(params);
        }
    }


    /**
     * dp转px
     */
    public int dpToPx(float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half up for positive values: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * scale + 0.5f);
    }


    public void setBlurWidth(int blurWidth) {
        this.blurWidth = blurWidth;
        // When blur is off, the width is only stored and takes effect in drawMask once blur is
        // enabled.
        if (this.blurEnabled) {
            try {
                paint.setMaskFilter(new BlurMaskFilter(this.blurWidth, BlurMaskFilter.Blur.SOLID));
            } catch (Throwable e) {
                Logger.error("HightLightView setBlurWidth error.", e);
            }

        }
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderStyle(GuideBuilder.DashStyle borderStyle) {
        this.borderStyle = borderStyle;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setDashIntervals(float[] dashIntervals) {
        final int len = dashIntervals == null ? 0 : dashIntervals.length;
        // Null, a single value, or any odd count is rejected; {4, 2} at density 2 is stored as {8,
        // 4} pixels.
        if (len < 2 || len % 2 != 0) {
            throw new IllegalArgumentException("元素的个数必须大于2并且是偶数");
        }
        this.dashIntervals = new float[len];
        for (int i = 0; i < len; i++) {
            this.dashIntervals[i] = dpToPx(dashIntervals[i]);
        }
    }


    public void setBlurEnabled(boolean blurEnabled) {
        this.blurEnabled = blurEnabled;
    }

    public void setBorderEnabled(boolean borderEnabled) {
        this.borderEnabled = borderEnabled;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The mask is rebuilt only when the bounds change, so setter calls made after the first
        // layout show up only after a later layout with new bounds.
        if (changed) {
            drawMask();
            relayoutChildren();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // measureChildren combines this exact full-size spec with each child's own width and
        // height and does not subtract margins.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }


}
