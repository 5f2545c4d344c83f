package com.bytedance.sdk.commonsdk.biz.proguard.bd;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Base of everything drawn on the pad canvases: a position, an optional bitmap and the hooks
 * the views call each frame: update, draw (b), pause (f), resume (g) and release (a).
 */
public abstract class b {
    /** Left edge. */
    protected float a_4;
    /** Top edge. */
    protected float b_3;
    /** Height of the bitmap, 0 without one. */
    protected float c_3;
    /** Width of the bitmap, 0 without one. */
    protected float d_3;
    /** The bitmap, or null. */
    protected Bitmap e;

    public b(Bitmap bitmap, float x, float y) {
        this.e = bitmap;
        this.a_4 = x;
        this.b_3 = y;
        if (bitmap != null) {
            this.c_3 = bitmap.getHeight();
            this.d_3 = bitmap.getWidth();
        }
    }

    /** Releases the sprite: its bitmap is recycled. */
    public void a() {
        if (e != null && !e.isRecycled()) {
            e.recycle();
        }
    }

    /** Draws the sprite. */
    public abstract void b(Canvas canvas);

    /** Pauses the sprite's own animation; the base has none. */
    public void f() {
    }

    /** Resumes the sprite's own animation; the base has none. */
    public void g() {
    }

    /** Moves the top edge to y. */
    public void l(float y) {
        this.b_3 = y;
    }

    /**
     * Advances the sprite by one frame: time is the time elapsed since the last frame in seconds,
     * timeInterval the time to the next beat. The base does nothing.
     */
    public void update(float time, float timeInterval) {
    }
}
