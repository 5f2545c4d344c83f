package com.bytedance.sdk.commonsdk.biz.proguard.k6;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A square pad of the launchpad grid: like the edge pad, with its bitmap turned by a number of
 * degrees around the cell centre (the four centre pads use 0, 90, -90 and 180).
 */
public class a extends b {
    private final int rotation;

    public a(Bitmap bitmap, int x, int y, int w, int h, int rotation) {
        super(bitmap, x, y, w, h);
        this.rotation = rotation;
    }

    @Override
    public void b(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, getBounds().centerX(), getBounds().centerY());
        super.b(canvas);
        canvas.restore();
    }
}
