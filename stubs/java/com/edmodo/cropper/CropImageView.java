package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;

/**
 * Stand-in for the cropper view (com.edmodo.cropper, a modified fork whose members the served
 * artifact lacks). It shows the bitmap fitted to the view, draws a crop window over it that a drag
 * moves, and crops the chosen rectangle out of the bitmap, or out of the original picture when one
 * is given. Members with shrunk names carry the names the app calls.
 */
public class CropImageView extends AppCompatImageView {
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The crop window in bitmap pixels. */
    private final RectF window = new RectF();
    private Bitmap bitmap;
    private Uri originalUri;
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean windowHidden;
    private boolean zoomable;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        dimPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xffffffff);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        if (bm != null) {
            float w = bm.getWidth();
            float h = bm.getHeight();
            if (fixedAspectRatio) {
                float side = Math.min(w / aspectX, h / aspectY);
                f(side * aspectX, side * aspectY);
            } else {
                window.set(0, 0, w, h);
            }
        }
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    /** Sets the crop window's aspect ratio. */
    public void e(int aspectRatioX, int aspectRatioY) {
        aspectX = Math.max(1, aspectRatioX);
        aspectY = Math.max(1, aspectRatioY);
    }

    /** Hides (true) or shows (false) the crop window. */
    public void a(boolean hidden) {
        windowHidden = hidden;
        invalidate();
    }

    /** Sizes the crop window, in bitmap pixels, centred on the bitmap and kept inside it. */
    public void f(float width, float height) {
        if (bitmap == null) {
            return;
        }
        float w = Math.min(width, bitmap.getWidth());
        float h = Math.min(height, bitmap.getHeight());
        float left = (bitmap.getWidth() - w) / 2;
        float top = (bitmap.getHeight() - h) / 2;
        window.set(left, top, left + w, top + h);
        invalidate();
    }

    /** Kept for the caller; this view does not zoom. */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    /** Crops from this picture, at its own resolution, instead of the shown bitmap. */
    public void setGetOriginalBitmap(Uri uri) {
        originalUri = uri;
    }

    /** The part of the picture inside the crop window, or null without a picture. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || window.width() < 1 || window.height() < 1) {
            return null;
        }
        Bitmap source = bitmap;
        float scale = 1f;
        if (originalUri != null) {
            try (InputStream in = getContext().getContentResolver().openInputStream(originalUri)) {
                Bitmap original = BitmapFactory.decodeStream(in);
                if (original != null) {
                    scale = (float) original.getWidth() / bitmap.getWidth();
                    source = original;
                }
            } catch (Exception ignored) {
                // The shown bitmap is cropped instead.
            }
        }
        int left = clamp(Math.round(window.left * scale), source.getWidth() - 1);
        int top = clamp(Math.round(window.top * scale), source.getHeight() - 1);
        int width = clamp(Math.round(window.width() * scale), source.getWidth() - left);
        int height = clamp(Math.round(window.height() * scale), source.getHeight() - top);
        return Bitmap.createBitmap(source, left, top, Math.max(1, width), Math.max(1, height));
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    /** The crop window in view coordinates. */
    private RectF windowOnScreen() {
        RectF r = new RectF(window);
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        m.mapRect(r);
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || windowHidden) {
            return;
        }
        RectF r = windowOnScreen();
        canvas.drawRect(0, 0, getWidth(), r.top, dimPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dimPaint);
        canvas.drawRect(r, framePaint);
    }

    /** A drag moves the crop window over the picture. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || windowHidden) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float[] values = new float[9];
                getImageMatrix().getValues(values);
                float scale = values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                dx = Math.max(-window.left, Math.min(dx, bitmap.getWidth() - window.right));
                dy = Math.max(-window.top, Math.min(dy, bitmap.getHeight() - window.bottom));
                window.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
