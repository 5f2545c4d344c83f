/*
 * Draws a circular slider: a full background ring, a coloured arc swept clockwise from twelve
 * o'clock for the current value, and a round pointer at the arc's end. Progress and angle are kept
 * in step. Setters and measurement turn curProcess into curAngle and a pointer position, while
 * touches turn a finger position into curAngle and then back into curProcess. Style comes from XML
 * attributes at construction, Paint objects are built from those fields, and every field is saved
 * to and restored from a Bundle. Shadows switch the view to a software layer, and the ring can be
 * drawn once into a cached bitmap.
 */
package com.lordavia.electrodrumpad.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lordavia.electrodrumpad.R;
import com.lordavia.minionscore.utils.Logger;

/**
 * 圆形进度滑动条
 */
public class CircleSeekBar extends View {

    /**
     * Multiplier that turns the radians returned by Math.acos into the degree scale used by
     * curAngle.
     */
    private static final double RADIANS_TO_DEGREES = 180 / Math.PI;

    private OnProgressChangeListener listener;

    private int maxProcess;
    private int curProcess;
    private float unreachedWidth;
    private int unreachedColor;

    private boolean reachedCornerRound;
    private float reachedWidth;
    private int reachedColor;

    private int pointerColor;
    private float pointerRadius;
    private float pointerShadowRadius;
    private boolean pointerShadowEnabled;
    private float wheelShadowRadius;
    private boolean wheelShadowEnabled;

    /**
     * When true, the ring is drawn once into wheelBitmap and that bitmap is copied on each draw
     * instead of redrawing the shadowed circle. Its XML default follows wheelShadowEnabled.
     */
    private boolean wheelHasCache;
    /** 画带有阴影的圆环 **/
    private Canvas wheelCanvas;
    private Bitmap wheelBitmap;
    /** 能否在滑动条转动 **/
    private boolean wheelCanTouch;
    /**
     * Sweep of the reached arc in degrees, 0 at twelve o'clock and growing clockwise: 90 is three
     * o'clock, 180 is six o'clock and 270 is nine o'clock.
     */
    private double curAngle;

    /**
     * Radius in pixels of the ring's stroke centre line, set from the measured width in
     * updateRadius and used to place the pointer.
     */
    private float radius;

    /**
     * Centre of the pointer circle in view pixels, refreshed by updatePointer whenever curAngle or
     * radius changes.
     */
    private float pointerX;
    private float pointerY;

    /**
     * Pixel offset applied in both x and y to every shadow layer, loaded from a dimension resource
     * in initPaints.
     */
    private float shadowOffset;

    private Paint unreachedPaint;
    private Paint reachedPaint;
    private Paint reachedFillPaint;
    private Paint pointerPaint;

    /**
     * 是否只允许在一圈之内滑动
     */
    private boolean wheelScrollOnlyOneCircle = true;

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState. A key renamed on only
     * one side restores as the Bundle default (0, 0f or false).
     */
    private static final String KEY_STATE = "state";
    private static final String KEY_MAX_PROCESS = "max_process";
    private static final String KEY_CUR_PROCESS = "cur_process";

    private static final String KEY_REACHED_COLOR = "reached_color";
    private static final String KEY_REACHED_WIDTH = "reached_width";
    private static final String KEY_REACHED_CORNER_ROUND = "reached_corner_round";

    private static final String KEY_UNREACHED_COLOR = "unreached_color";
    private static final String KEY_UNREACHED_WIDTH = "unreached_width";
    private static final String KEY_POINTER_COLOR = "pointer_color";
    private static final String KEY_POINTER_RADIUS = "pointer_radius";
    private static final String KEY_POINTER_SHADOW = "pointer_shadow";
    private static final String KEY_POINTER_SHADOW_RADIUS = "pointer_shadow_radius";
    private static final String KEY_WHEEL_SHADOW = "wheel_shadow";
    private static final String KEY_WHEEL_SHADOW_RADIUS = "wheel_shadow_radius";

    private static final String KEY_WHEEL_HAS_CACHE = "wheel_has_cache";

    private static final String KEY_WHEEL_CAN_TOUCH = "wheel_can_touch";
    private static final String KEY_WHEEL_SCROLL_ONLY_ONE_CIRCLE = "wheel_scroll_only_one_circle";


    /**
     * The listener that listen the change of seek bar.
     */
    public interface OnProgressChangeListener {

        void onProgressChanged(CircleSeekBar seekBar, int progress);

    }

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here: initPaints builds every Paint from the widths, colours and shadow flags
     * that initAttributes sets, so attributes must be read first.
     */
    public CircleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);

        setUniformPadding();
        initPaints();
    }

    /**
     * 创建阴影层缓存
     */
    private void createWheelCache(float x, float y, float radius) {
        // The bitmap covers the whole view at its size when first drawn. The ring is painted into
        // it with unreachedPaint, including any shadow layer that paint carries.
        wheelBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        wheelCanvas = new Canvas(wheelBitmap);
        wheelCanvas.drawCircle(x, y, radius, unreachedPaint);
    }

    /**
     * Uses cosAngle for the vertical offset and recovers the horizontal one as sqrt(1 - cos²). The
     * sign comes from angle, since angles below 180 lie on the right half. Example: angle 90 with
     * cosAngle 0 on a 200-pixel view with radius 80 gives x = 100 + 80 = 180.
     */
    private float computePointerX(double angle, double cosAngle) {
        float pointerX;
        if (angle < 180) {
            pointerX = (float) (getMeasuredWidth() / 2 + radius * Math.sqrt(1 - cosAngle*cosAngle));
        }
        else {
            pointerX = (float) (getMeasuredWidth() / 2 - radius * Math.sqrt(1 - cosAngle*cosAngle));
        }
        return pointerX;
    }

    private float computePointerY(double cosAngle) {
        // Height is not used: the view is measured square, so half the width is also the vertical
        // centre. A cosAngle of -1 puts the pointer at the top, and +1 at the bottom.
        return getMeasuredWidth() / 2.f + radius * (float) cosAngle;
    }

    /**
     * Returns the cosine of the angle between the downward vertical and the line from the centre
     * to the touch, so -1 is straight up and 1 is straight down. A touch exactly at the centre
     * makes dist zero, and the float division then gives NaN.
     */
    private float computeCosAngle(float eventX, float eventY) {
        float xDiff = eventX - getWidth() / 2.f;
        float yDiff = eventY - getHeight() / 2.f;
        float dist = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);

        return yDiff / dist;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private int getColorCompat(int colorRes) {
        // Context.getColor exists from API 23; older levels go through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getContext().getColor(colorRes);
        }
        else {
            return ContextCompat.getColor(getContext(), colorRes);
        }
    }

    private float getDimenCompat(int dimenRes) {
        return getResources().getDimension(dimenRes);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        int[] attributesId = R.styleable.CircleSeekBar;
        int wheelStyle = 0;
        // With a default style resource of zero, only the XML attributes, defStyleAttr and the
        // theme supply values.
        TypedArray a = getContext().obtainStyledAttributes(attrs, attributesId, defStyleAttr, wheelStyle);
        maxProcess = a.getInt(R.styleable.CircleSeekBar_max_process, 100);
        curProcess = a.getInt(R.styleable.CircleSeekBar_cur_process, 0);
        // Only the upper bound is enforced; a negative cur_process is kept as given.
        if (curProcess > maxProcess) {
            curProcess = maxProcess;
        }

        reachedColor = a.getColor(R.styleable.CircleSeekBar_reached_color,
                getColorCompat(R.color.def_reached_color));

        unreachedColor = a.getColor(R.styleable.CircleSeekBar_unreached_color,
                getColorCompat(R.color.def_wheel_color));
        unreachedWidth = a.getDimension(R.styleable.CircleSeekBar_unreached_width,
                getDimenCompat(R.dimen.def_wheel_width));

        reachedCornerRound = a.getBoolean(R.styleable.CircleSeekBar_reached_corner_round, true);
        // The reached arc width, and below it the pointer radius, default to the ring width when
        // not set in XML.
        reachedWidth = a.getDimension(R.styleable.CircleSeekBar_reached_width,
                unreachedWidth);

        pointerColor = a.getColor(R.styleable.CircleSeekBar_pointer_color,
                getColorCompat(R.color.def_pointer_color));
        pointerRadius = a.getDimension(R.styleable.CircleSeekBar_pointer_radius,
                unreachedWidth);

        wheelShadowEnabled = a.getBoolean(R.styleable.CircleSeekBar_wheel_shadow_enabled, false);
        // Shadow radii are read only when their shadow is enabled; otherwise they stay 0.
        if (wheelShadowEnabled) {
            wheelShadowRadius = a.getDimension(R.styleable.CircleSeekBar_wheel_shadow_radius,
                    getDimenCompat(R.dimen.def_shadow_radius));
        }
        pointerShadowEnabled = a.getBoolean(R.styleable.CircleSeekBar_pointer_shadow_enabled, false);
        if (pointerShadowEnabled) {
            pointerShadowRadius = a.getDimension(R.styleable.CircleSeekBar_pointer_shadow_radius,
                    getDimenCompat(R.dimen.def_shadow_radius));
        }

        // Caching defaults to on exactly when the wheel shadow is on.
        wheelHasCache = a.getBoolean(R.styleable.CircleSeekBar_wheel_has_cache, wheelShadowEnabled);

        wheelCanTouch = a.getBoolean(R.styleable.CircleSeekBar_wheel_can_touch, true);
        // This attribute read replaces the field's initializer, so with no XML value the
        // one-circle limit is off.
        wheelScrollOnlyOneCircle=a.getBoolean(R.styleable.CircleSeekBar_wheel_scroll_only_one_circle,false);

        // A software layer is used because Paint shadow layers on shapes are not rendered on
        // hardware-accelerated canvases before API 28.
        if (pointerShadowEnabled | wheelShadowEnabled) {
            enableSoftwareLayer();
        }

        a.recycle();
    }

    private float getCircleWidth() {
        // Largest of the two stroke widths and the pointer radius, used to widen the touch area so
        // the ring can be grabbed out to its outer edge.
        return Math.max(unreachedWidth, Math.max(reachedWidth, pointerRadius));
    }

    public int getCurProcess() {
        return curProcess;
    }

    public int getMaxProcess() {
        return maxProcess;
    }

    public int getPointerColor() {
        return pointerColor;
    }

    public float getPointerRadius() {
        return pointerRadius;
    }

    public float getPointerShadowRadius() {
        return pointerShadowRadius;
    }

    public int getReachedColor() {
        return reachedColor;
    }

    public float getReachedWidth() {
        return reachedWidth;
    }

    private int getSelectedValue() {
        // Maps the angle back to a value, rounded to the nearest integer. With maxProcess 100,
        // curAngle 90 gives 0.25 × 100 = 25, and 359 gives 99.72, which rounds to 100.
        float arcPercent = (float) curAngle / 360;
        int selectedValue = Math.round(maxProcess * arcPercent);

        return selectedValue;
    }

    public int getUnreachedColor() {
        return unreachedColor;
    }

    public float getUnreachedWidth() {
        return unreachedWidth;
    }

    public float getWheelShadowRadius() {
        return wheelShadowRadius;
    }

    public boolean isPointerShadowEnabled() {
        return pointerShadowEnabled;
    }

    public boolean isReachedCornerRound() {
        return reachedCornerRound;
    }

    public boolean isWheelShadowEnabled() {
        return wheelShadowEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are inset by half the ring stroke so the stroke, which is centred on the path,
        // stays inside the padding. Example: a 200-pixel view with padding 10 and stroke 20 gives
        // left 20, right 180 and centre 100.
        float left = getPaddingStart() + unreachedWidth / 2;
        float top = getPaddingTop() + unreachedWidth / 2;

        float right = getWidth() - getPaddingRight() - unreachedWidth / 2;
        float bottom = getHeight() - getPaddingBottom() - unreachedWidth / 2;

        float x = (right + left) / 2;
        float y = (top + bottom) / 2;
        // Same value as radius from updateRadius, recomputed from the current width. The height is
        // not used because onMeasure makes the view square.
        float wheelRadius = (getWidth()-getPaddingStart() - getPaddingRight()) / 2.f - unreachedWidth / 2;
        if (wheelHasCache) {
            // The cache is built lazily on the first draw, and built again after setWheelShadow(0)
            // has dropped it.
            if (wheelCanvas == null) {
                createWheelCache(x, y, wheelRadius);
            }
            canvas.drawBitmap(wheelBitmap, 0, 0, null); // Draw wheel background
        }
        else {
            canvas.drawCircle(x, y, wheelRadius, unreachedPaint);
        }

        RectF oval = new RectF(left, top, right, bottom);
        // Starts at -90 degrees, which is twelve o'clock in Android's angle system, and sweeps
        // curAngle degrees clockwise without joining the centre.
        canvas.drawArc(oval, -90, (float) curAngle, false, reachedPaint);
        canvas.drawCircle(pointerX, pointerY, pointerRadius, pointerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // The smaller side becomes both sides, so the ring is always a circle and the pointer
        // maths can use the width for both axes.
        int measureSize = Math.min(width, height);
        setMeasuredDimension(measureSize, measureSize);

        // The radius must be refreshed before the angle, because updateAngle places the pointer
        // using radius.
        updateRadius();
        updateAngle();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable savedState) {
        if (savedState instanceof Bundle) {
            Bundle bundle = (Bundle) savedState;
            // The View's own state was nested under KEY_STATE by onSaveInstanceState and must be
            // handed back to super.
            super.onRestoreInstanceState(bundle.getParcelable(KEY_STATE));

            maxProcess = bundle.getInt(KEY_MAX_PROCESS);
            curProcess = bundle.getInt(KEY_CUR_PROCESS);

            reachedColor = bundle.getInt(KEY_REACHED_COLOR);
            reachedWidth = bundle.getFloat(KEY_REACHED_WIDTH);
            reachedCornerRound = bundle.getBoolean(KEY_REACHED_CORNER_ROUND);

            unreachedColor = bundle.getInt(KEY_UNREACHED_COLOR);
            unreachedWidth = bundle.getFloat(KEY_UNREACHED_WIDTH);

            pointerColor = bundle.getInt(KEY_POINTER_COLOR);
            pointerRadius = bundle.getFloat(KEY_POINTER_RADIUS);
            pointerShadowEnabled = bundle.getBoolean(KEY_POINTER_SHADOW);
            pointerShadowRadius = bundle.getFloat(KEY_POINTER_SHADOW_RADIUS);

            wheelShadowEnabled = bundle.getBoolean(KEY_WHEEL_SHADOW);
            wheelShadowRadius = bundle.getFloat(KEY_WHEEL_SHADOW_RADIUS);

            wheelHasCache = bundle.getBoolean(KEY_WHEEL_HAS_CACHE);
            wheelCanTouch = bundle.getBoolean(KEY_WHEEL_CAN_TOUCH);
            wheelScrollOnlyOneCircle=bundle.getBoolean(KEY_WHEEL_SCROLL_ONLY_ONE_CIRCLE);
            // Paints copy colours and widths when they are built, so they are rebuilt after the
            // fields are restored.
            initPaints();
        }
        else {
            super.onRestoreInstanceState(savedState);
        }
        // Runs on both branches, so the listener hears the current value after any restore, even
        // when nothing was read from a Bundle.
        if (listener != null) {
            listener.onProgressChanged(this, curProcess);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_STATE, super.onSaveInstanceState());

        bundle.putInt(KEY_MAX_PROCESS, maxProcess);
        bundle.putInt(KEY_CUR_PROCESS, curProcess);
        bundle.putInt(KEY_REACHED_COLOR, reachedColor);
        bundle.putFloat(KEY_REACHED_WIDTH, reachedWidth);
        bundle.putBoolean(KEY_REACHED_CORNER_ROUND, reachedCornerRound);
        bundle.putInt(KEY_UNREACHED_COLOR, unreachedColor);
        bundle.putFloat(KEY_UNREACHED_WIDTH, unreachedWidth);
        bundle.putInt(KEY_POINTER_COLOR, pointerColor);
        bundle.putFloat(KEY_POINTER_RADIUS, pointerRadius);
        bundle.putBoolean(KEY_POINTER_SHADOW, pointerShadowEnabled);
        bundle.putFloat(KEY_POINTER_SHADOW_RADIUS, pointerShadowRadius);
        bundle.putBoolean(KEY_WHEEL_SHADOW, wheelShadowEnabled);
        bundle.putFloat(KEY_WHEEL_SHADOW_RADIUS, wheelShadowRadius);
        bundle.putBoolean(KEY_WHEEL_HAS_CACHE, wheelHasCache);
        bundle.putBoolean(KEY_WHEEL_CAN_TOUCH, wheelCanTouch);
        bundle.putBoolean(KEY_WHEEL_SCROLL_ONLY_ONE_CIRCLE, wheelScrollOnlyOneCircle);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        float cosAngle ;

        // Move events are accepted anywhere once a gesture is under way, so a drag can leave the
        // ring. Other actions, such as the first down, count only inside isTouchInWheel. The
        // method returns true even when the touch is ignored, so the view consumes every gesture
        // it receives.
        if (wheelCanTouch &&
            ((event.getAction() == MotionEvent.ACTION_MOVE) || isTouchInWheel(eventX, eventY))) {

            cosAngle = computeCosAngle(eventX, eventY);
            double angle;
            // acos gives 0 to 180 degrees with no side, so the x position picks the half. On the
            // right half, angle = 180 - acos: the top (cos -1, acos 180) is 0 and the right (acos
            // 90) is 90. On the left half, 180 + acos gives 270 at the left and approaches 360
            // just left of the top.
            if (eventX < getWidth() / 2) {
                angle = 180 + Math.acos(cosAngle) * RADIANS_TO_DEGREES;
            }
            else {
                angle = 180 - Math.acos(cosAngle) * RADIANS_TO_DEGREES;
            }
            // Stops the value wrapping across twelve o'clock. From the last quarter (above 270), a
            // jump into the first half pins curAngle at 360. From the first quarter (below 90), a
            // jump into the second half pins it at 0. cosAngle is forced to -1 so the pointer sits
            // at the top. Example: with curAngle 350, a finger moving to 10 leaves it at 360, the
            // maximum value.
            if(wheelScrollOnlyOneCircle){
                if(curAngle>270&&angle<180){
                    curAngle=360;
                    cosAngle=-1;
                }else if (curAngle<90&&angle>180){
                    curAngle=0;
                    cosAngle=-1;
                }else {
                    curAngle=angle;
                }
            }else {
                curAngle=angle;
            }

            Logger.debug("mCurAngle:"+curAngle);

            // Progress follows the angle here, the reverse of updateAngle.
            curProcess = getSelectedValue();

            updatePointer(cosAngle);
            if (listener != null && ((event.getAction() & (MotionEvent.ACTION_UP | MotionEvent.ACTION_CANCEL)) > 0)) {
                listener.onProgressChanged(this, curProcess);
            }
            invalidate(); // Refresh this view
        }

        return true;
    }

    /**
     * Uses the largest of the four paddings on every side, so the square content area is centred.
     * Example: top 8, start 4 and the others 0 gives 8 on all sides. Start and end are read only
     * from API 17, where they exist.
     */
    private void setUniformPadding() {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int paddingStart = 0;
        int paddingEnd = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            paddingStart = getPaddingStart();
            paddingEnd   = getPaddingEnd();
        }

        int padding = Math.max(paddingStart, Math.max(paddingTop, Math.max(paddingEnd, paddingBottom)));
        setPadding(padding, padding, padding, padding);
    }

    private void initPaints() {
        shadowOffset = getDimenCompat(R.dimen.def_shadow_offset);

        unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unreachedPaint.setColor(unreachedColor);
        unreachedPaint.setStyle(Paint.Style.STROKE);
        unreachedPaint.setStrokeWidth(unreachedWidth);
        if (wheelShadowEnabled) {
            unreachedPaint.setShadowLayer(wheelShadowRadius, shadowOffset, shadowOffset, Color.DKGRAY);
        }

        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reachedPaint.setColor(reachedColor);
        reachedPaint.setStyle(Paint.Style.STROKE);
        reachedPaint.setStrokeWidth(reachedWidth);
        if (reachedCornerRound) {
            reachedPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setColor(pointerColor);
        pointerPaint.setStyle(Paint.Style.FILL);
        if (pointerShadowEnabled) {
            pointerPaint.setShadowLayer(pointerShadowRadius, shadowOffset, shadowOffset, Color.DKGRAY);
        }
        reachedFillPaint = new Paint(reachedPaint);
        reachedFillPaint.setStyle(Paint.Style.FILL);
    }

    private boolean isTouchInWheel(float eventX, float eventY) {
        double distance;
        float penRadius = getCircleWidth();
        // The accept radius is half the padded content width plus half the widest stroke. Example:
        // width 200, start and right padding 10 and widest 20 give (200 - 20 + 20) / 2 = 100.
        // Distances are compared squared to avoid a square root.
        double wheelRadius = (getWidth()-getPaddingStart() - getPaddingRight() + penRadius) / 2;
        double centerXDiff = getWidth() / 2 - eventX;
        double centerYDiff = getHeight() / 2 - eventY;

        distance = Math.pow(centerXDiff, 2) + Math.pow(centerYDiff, 2);

        return (distance < wheelRadius * wheelRadius);
    }

    private void updateAngle() {
        // Precondition: maxProcess is not zero, otherwise the double division yields NaN or
        // infinity. Example: curProcess 25 of 100 gives 90 degrees.
        double angle = ((double) curProcess / maxProcess) * 360;
        curAngle = angle;
        // The negated cosine matches computeCosAngle's convention: 0 degrees gives -1 (pointer at
        // the top) and 180 gives 1 (bottom).
        double cosValue = -Math.cos(Math.toRadians(angle));
        updatePointer(cosValue);
    }

    private void updateRadius() {
        // Radius of the stroke centre line. Example: width 200, padding 10 on each side and stroke
        // 20 give (200 - 20 - 20) / 2 = 80.
        radius = (getMeasuredWidth() - getPaddingStart() - getPaddingRight() - unreachedWidth) / 2.f ;
    }

    private void updatePointer(double cosAngle) {
        pointerX = computePointerX(curAngle, cosAngle);
        pointerY = computePointerY(cosAngle);
    }

    private void enableSoftwareLayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setCurProcess(int mCurProcess) {
        // Values above maxProcess are clamped to it. The listener is told before the angle and
        // pointer are updated.
        this.curProcess = mCurProcess > maxProcess ? maxProcess : mCurProcess;
        if (listener != null) {
            listener.onProgressChanged(this, curProcess);
        }
        updateAngle();
        invalidate(); // Refresh this view
    }

    public void setHasReachedCornerRound(boolean has) {
        reachedCornerRound = has;
        reachedPaint.setStrokeCap(has ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidate(); // Refresh this view
    }

    public void setMaxProcess(int maxProcess) {
        // curProcess is not clamped again here, so a current value above the new maximum gives an
        // angle above 360.
        this.maxProcess = maxProcess;
        updateAngle();
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setPointerColor(int color) {
        pointerColor = color;

        pointerPaint.setColor(pointerColor);
    }

    /**
     * The drawn size comes from pointerRadius at the next draw.
     */
    public void setPointerRadius(float radius) {
        pointerRadius = radius;
        pointerPaint.setStrokeWidth(radius);
        invalidate(); // Refresh this view
    }

    public void setPointerShadowRadius(float shadowRadius) {
        pointerShadowRadius = shadowRadius;

        // A zero radius turns the pointer shadow off. Any other value turns it on and switches to
        // a software layer so the shadow can be drawn.
        if (shadowRadius == 0) {
            pointerShadowEnabled = false;
            pointerPaint.clearShadowLayer(); // Clear shadow if the shadow radius is 0
        }
        else {
            pointerShadowEnabled = true;
            pointerPaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.DKGRAY);

            enableSoftwareLayer();
        }
        invalidate(); // Refresh this view
    }

    public void setReachedColor(int color) {
        reachedColor = color;

        reachedPaint.setColor(reachedColor);
        reachedFillPaint.setColor(reachedColor);
        invalidate(); // Refresh this view
    }

    public void setReachedWidth(float width) {
        reachedWidth = width;

        reachedPaint.setStrokeWidth(reachedWidth);
        reachedFillPaint.setStrokeWidth(reachedWidth);
        invalidate(); // Refresh this view
    }

    public void setUnreachedColor(int color) {
        unreachedColor = color;

        unreachedPaint.setColor(unreachedColor);
        invalidate();
    }

    public void setUnreachedWidth(float width) {
        unreachedWidth = width;

        unreachedPaint.setStrokeWidth(unreachedWidth);
        // The radius depends on the stroke width, so it and the pointer position are recomputed,
        // using the same -cos convention as updateAngle.
        updateRadius();
        updatePointer(-Math.cos(Math.toRadians(curAngle)));
        invalidate();
    }

    public void setWheelShadow(float radius) {
        wheelShadowRadius = radius;

        // Zero removes the shadow and drops the cached bitmap, recycling its pixels. If caching
        // stays on, the next draw rebuilds the ring without a shadow.
        if (radius == 0) {
            wheelShadowEnabled = false;
            unreachedPaint.clearShadowLayer(); // Clear shadow if the shadow radius is 0

            wheelCanvas = null;
            if (wheelBitmap != null) {
                wheelBitmap.recycle();
            }
            wheelBitmap = null;
        }
        else {
            unreachedPaint.setShadowLayer(radius, shadowOffset, shadowOffset, Color.DKGRAY);
            enableSoftwareLayer();
        }
        invalidate(); // Refresh this view
    }

}
