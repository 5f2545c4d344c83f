/*
 * Shows an array of bitmaps one at a time: b(Canvas) draws the current frame, and update steps to
 * the next once more than FRAME_DURATION milliseconds of wall-clock time have passed, wrapping to
 * the first frame after the last. The a() override recycles every frame that is non-null and not
 * yet recycled.
 */
package com.lordavia.electrodrumpad.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bytedance.sdk.commonsdk.biz.proguard.bd.b;

public class FrameAnimation extends b {
    public static final int FRAME_DURATION = 2500;
    Bitmap[] frames;
    int frameIndex = 0;
    long lastFrameTime = System.currentTimeMillis();

    public FrameAnimation(Bitmap[] bitmaps, float x, float y) {
        super(null, x, y);

        this.frames = bitmaps;
    }

    @Override
    public void a() {
        for (Bitmap e : frames) {
            if (e != null && !e.isRecycled()) {
                e.recycle();
            }
        }
    }

    @Override
    public void b(Canvas canvas) {
        canvas.save();
        canvas.drawBitmap(frames[frameIndex], a_4 + d_3 / 2, b_3 + c_3, null);
        canvas.restore();
    }

    @Override
    public void update(float time, float timeInterval) {
        super.update(time, timeInterval);
        // Timing reads System.currentTimeMillis rather than the time arguments; with three frames
        // the index goes 0, 1, 2, 0.
        if (lastFrameTime + FRAME_DURATION < System.currentTimeMillis()) {
            lastFrameTime = System.currentTimeMillis();
            frameIndex++;
            if (frameIndex == frames.length) {
                frameIndex = 0;
            }
        }
    }
}
