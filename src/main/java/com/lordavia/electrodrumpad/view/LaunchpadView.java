/*
 * A playback-only pad grid: a DrumPadBoard drawn in a centered square that redraws every frame
 * unless paused, with no touch handling. The board is built on the first layout that reports a
 * change. Its public setters forward straight to it without a null check, so they need that layout
 * to have happened.
 */
package com.lordavia.electrodrumpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.music.MusicTrack;
import com.lordavia.electrodrumpad.view.renderable.DrumPadBoard;

public final class LaunchpadView extends View {
    private DrumPadBoard renderer;
    private boolean paused;

    public LaunchpadView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public LaunchpadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public LaunchpadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_HARDWARE,null);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LaunchpadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayerType(LAYER_TYPE_HARDWARE,null);
    }

    private DrumPadBoard createRenderer() {
        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        // The square side is the smaller dimension and the offsets center it; for example,
        // 1200x900 places a 900 square at x offset 150.
        int pad = Math.min(w, h);
        Bitmap phantom = BitmapFactory.decodeResource(getResources(), R.drawable.phantom);
        Bitmap phantom_ = BitmapFactory.decodeResource(getResources(), R.drawable.phantom_);
        Bitmap chainLed = BitmapFactory.decodeResource(getResources(),R.drawable.chainled);
        return new DrumPadBoard((w - pad) / 2f, (h - pad) / 2f,pad ,pad, phantom, phantom_, chainLed);
    }

    private void releaseRenderer() {
        // The reference is kept after detaching, so onLayout will not build a new board if the
        // view is attached again.
        if (renderer != null) renderer.a();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseRenderer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float currentFrameTime = com.bytedance.sdk.commonsdk.biz.proguard.k6.c.a();
        if (renderer != null) {
            renderer.update(currentFrameTime, 10);
            renderer.b(canvas);
        }

        // While not paused, each draw schedules the next one.
        if (!paused) invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Built once; later size changes keep the size the board was created with.
        if(changed && renderer == null) {
            renderer = createRenderer();
        }
    }

    public void setOffColor(int velocity) {
        renderer.setIdleColor(velocity);
    }


    public void setPause(boolean p) {
        paused = p;
        if (!p) {
            // Invalidating restarts the per-frame draw loop that stops while paused.
            invalidate();
            renderer.g();
        } else {
            renderer.f();
        }
    }

    public void setPadLabel(String label) {
        renderer.releasePad(label);
    }

    public void setPadSound(String note, int velocity) {
        renderer.pressPad(note, velocity);
    }

    public void setMusic(MusicTrack track) {
        renderer.loadTrack(track);
        // Redraws so the new track shows even while paused.
        invalidate();
    }

    public void resetPads(){
        renderer.releaseAll();
    }

}
