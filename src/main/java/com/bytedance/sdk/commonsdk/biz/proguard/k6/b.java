package com.bytedance.sdk.commonsdk.biz.proguard.k6;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.lordavia.electrodrumpad.view.renderable.AbstractPad;

/**
 * A pad of the launchpad drawings (the edge strip uses it as it is): its bitmap scaled into a
 * w x h cell at (x, y), tinted with the pad colour while active and the idle colour otherwise.
 */
public class b extends AbstractPad {
    private final RectF bounds;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public b(Bitmap bitmap, int x, int y, int w, int h) {
        super(bitmap, x, y);
        bounds = new RectF(x, y, x + w, y + h);
    }

    @Override
    public void b(Canvas canvas) {
        if (e == null || e.isRecycled()) {
            return;
        }
        int tint = isActive() ? getColor() : getIdleColor();
        paint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(e, null, bounds, paint);
    }

    /** The cell the pad is drawn into. */
    protected RectF getBounds() {
        return bounds;
    }
}
