/*
 * Draws a filled downward arrow scaled to the drawable's bounds with the inherited paint. The path
 * is cached and rebuilt only when the bounds' width or height differ from the last draw.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.drawable;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.annotation.NonNull;

public class PathDrawable extends com.scwang.smart.drawable.PaintDrawable {

    private int lastWidth = 0;
    private int lastHeight = 0;

    private Path path = new Path();

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // The first draw always rebuilds, because the bounds will not match the initial 0×0 unless
        // they are empty.
        if (lastWidth != width || lastHeight != height) {
            // Integer arithmetic runs before the float conversion, so the result truncates: width
            // 225 gives 30, and width 100 gives 3000/225 = 13.
            float strokeWidth = width * 30 / 225;
            float h45 = 0.70710677f; // sin(45°)
            float h45w = strokeWidth * h45;
            // h45w and h45l are the horizontal and diagonal offsets of a wing edge that is
            // strokeWidth thick at 45 degrees.
            float h45l = strokeWidth / h45;
            path.reset();
            // Starting from the tip at bottom centre, the path runs to the left wing, up the shaft
            // to the top, across, down and out the right wing.
            path.moveTo(width / 2f, height);
            path.lineTo(0, height / 2f);
            path.lineTo(h45w, height / 2f - h45w);
            path.lineTo(width / 2f - strokeWidth / 2f, height - h45l - strokeWidth / 2f);
            path.lineTo(width / 2f - strokeWidth / 2f, 0);
            path.lineTo(width / 2f + strokeWidth / 2f, 0);
            path.lineTo(width / 2f + strokeWidth / 2f, height - h45l - strokeWidth / 2f);
            path.lineTo(width - h45w, height / 2f - h45w);
            path.lineTo(width, height / 2f);
            path.close();
            lastWidth = width;
            lastHeight = height;
        }
        canvas.drawPath(path, mPaint);
    }
}
