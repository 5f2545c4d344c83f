/*
 * A seek bar that, on every draw, works out where a thumb-wide indicator should sit over the thumb
 * and reports that x position with the progress to an IndicatorChangeListener. A platform change
 * listener is installed once during construction and forwards touch start and stop to the custom
 * listener. The custom listener is set through the setOnSeekBarChangeListener overload taking an
 * IndicatorChangeListener. Progress changes themselves are not forwarded, so callers learn of them
 * only through onIndicatorMoved on redraw.
 */
package com.lordavia.electrodrumpad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.lordavia.electrodrumpad.R;

public class IndicatorSeekBar extends AppCompatSeekBar {
    private Rect textBounds = new Rect();
    private Paint textPaint;
    /**
     * Thumb width in pixels assumed by the position math; field initializers run after super(), so
     * getResources is already usable here.
     */
    private int thumbSize = dpToPx(50);
    /**
     * Width of the external indicator; it equals thumbSize, so the centering term in onDraw is
     * zero.
     */
    private int indicatorSize = dpToPx(50);
    private IndicatorChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with the app's seekBarStyle attribute as the
        // default style.
        this(context, attrs, R.attr.seekBarStyle);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#00574B"));
        textPaint.setTextSize(spToPx(16));
        // Half a thumb of padding on each side keeps the thumb fully inside the view at both 0 and
        // max.
        setPadding(thumbSize / 2, 0, thumbSize / 2, 0);
        // Passing a platform listener to the inherited setter would replace this one and stop the
        // forwarding below.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(seekBar);
            }
        });
    }

    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }

    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String text = getProgress() + "%";

        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Fraction of the range from 0 to 1; the cast on getProgress makes this a float division.
        float progressX = (float) getProgress() / getMax();
        int indicatorOffset = (thumbSize - textBounds.width()) / 2;
        float viewWidth = getWidth();
        float cy = getHeight();
        float indicatorHeight = textBounds.height();
        if (listener != null) {
            // x position of the indicator so that it stays centered over the thumb
            float indicatorX = getWidth() * progressX - (indicatorSize - thumbSize) / 2 - thumbSize * progressX;
            listener.onIndicatorMoved(this, getProgress(), indicatorX);
        }
    }


    /**
     * An overload, not an override: it stores the listener used by onDraw and the forwarding
     * callbacks, and passing null stops all three.
     */
    public void setOnSeekBarChangeListener(IndicatorChangeListener l) {
        listener = l;
    }

    public interface IndicatorChangeListener {
        void onIndicatorMoved(SeekBar seekBar, int progress, float indicatorX);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
