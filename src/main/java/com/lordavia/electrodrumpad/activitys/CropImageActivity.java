/*
 * Loads an image from the Intent's data Uri, shows it in a CropImageView with a crop frame shaped
 * by a chosen CropSize, and on confirm returns a file path. onCreate calls loadImageSize, which
 * reads the original pixel size and starts loadTask. loadTask decodes a sampled bitmap and fits it
 * to the screen above the bottom layout. Its onPostExecute calls showBitmap, which picks the
 * CropSize and sets up the frame. On buttonYes, cropBitmap stretches the cropped region to exactly
 * that size and saves it as a JPEG. imageWidth and imageHeight hold the original size, while the
 * bitmap on screen is a scaled copy.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.edmodo.cropper.CropImageView;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.utils.BitmapUtils;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {
    public static final String CROP_RESULT_EXTRA = "EXTRA_CROP_RESULT";

    private CropImageView cropView;
    private View buttonLayout;
    private Uri sourceUri;
    private int imageWidth;
    private int imageHeight;
    private CropSize cropSize;

    /**
     * Output sizes in pixels as (width, height); chooseCropSize tries them in declaration order,
     * largest first.
     */
    public enum CropSize {
        Size_1920_1080(1920, 1080),
        Size_1280_720(1280, 720),
        Size_960_640(960, 540),
        Size_640_480(640, 360),
        Size_320_240(320, 240);
        private int width;
        private int height;

        CropSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * Scales the source separately on each axis about the target's center, so the result is always
     * exactly cropSize and aspect is not preserved. For example, 800x600 to 640x360 gives sx=0.8
     * and sy=0.6, and the source drawn at (-80,-120) maps onto 0..640 by 0..360. A source already
     * at that size is returned as is.
     */
    private Bitmap cropBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        if (source.getWidth() == cropSize.getWidth() && source.getHeight() == cropSize.getHeight()) {
            return source;
        }
        Bitmap target = Bitmap.createBitmap(cropSize.getWidth(), cropSize.getHeight(), Bitmap.Config.ARGB_8888);
        float sx = (float) cropSize.getWidth() / (float) source.getWidth();
        float sy = (float) cropSize.getHeight() / (float) source.getHeight();
        float px = (float) cropSize.getWidth() / 2;
        float py = (float) cropSize.getHeight() / 2;
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, px, py);
        Canvas c = new Canvas(target);
        c.setMatrix(matrix);
        c.drawBitmap(source, px - source.getWidth() / 2.0F, py - source.getHeight() / 2.0F, new Paint(Paint.FILTER_BITMAP_FLAG));
        return target;
    }


    /**
     * Keeps only the sizes that fit inside the original image. For a 1000x800 image only the
     * 960x540, 640x360 and 320x240 entries remain.
     */
    private List<CropSize> buildCropSizes() {
        List<CropSize> list = new ArrayList<>();
        list.add(CropSize.Size_1920_1080);
        list.add(CropSize.Size_1280_720);
        list.add(CropSize.Size_960_640);
        list.add(CropSize.Size_640_480);
        list.add(CropSize.Size_320_240);

        if (imageWidth < CropSize.Size_1920_1080.getWidth() || imageHeight < CropSize.Size_1920_1080.getHeight()) {
            list.remove(CropSize.Size_1920_1080);
        }

        if (imageWidth < CropSize.Size_1280_720.getWidth() || imageHeight < CropSize.Size_1280_720.getHeight()) {
            list.remove(CropSize.Size_1280_720);
        }

        if (imageWidth < CropSize.Size_960_640.getWidth() || imageHeight < CropSize.Size_960_640.getHeight()) {
            list.remove(CropSize.Size_960_640);
        }

        if (imageWidth < CropSize.Size_640_480.getWidth() || imageHeight < CropSize.Size_640_480.getHeight()) {
            list.remove(CropSize.Size_640_480);
        }

        if (imageWidth < CropSize.Size_320_240.getWidth() || imageHeight < CropSize.Size_320_240.getHeight()) {
            list.remove(CropSize.Size_320_240);
        }

        return list;
    }

    /**
     * Caps the displayed size by the original size and returns the first CropSize whose width and
     * height both fit. For a 1080x1500 display, 1920 and 1280 fail on width and 960x540 is picked.
     * The fallback is 320x240 even when the image is smaller.
     */
    private CropSize chooseCropSize(float w, float h) {
        int targetWidth = Math.min(imageWidth, (int) w);
        int targetHeight = Math.min(imageHeight, (int) h);
        if (targetWidth >= CropSize.Size_1920_1080.getWidth() && targetHeight >= CropSize.Size_1920_1080.getHeight()) {
            return CropSize.Size_1920_1080;
        }

        if (targetWidth >= CropSize.Size_1280_720.getWidth() && targetHeight >= CropSize.Size_1280_720.getHeight()) {
            return CropSize.Size_1280_720;
        }

        if (targetWidth >= CropSize.Size_960_640.getWidth() && targetHeight >= CropSize.Size_960_640.getHeight()) {
            return CropSize.Size_960_640;
        }

        if (targetWidth >= CropSize.Size_640_480.getWidth() && targetHeight >= CropSize.Size_640_480.getHeight()) {
            return CropSize.Size_640_480;
        }

        if (targetWidth >= CropSize.Size_320_240.getWidth() && targetHeight >= CropSize.Size_320_240.getHeight()) {
            return CropSize.Size_320_240;
        }
        return CropSize.Size_320_240;
    }

    void showBitmap(Bitmap bitmap) {
        // A failed decode closes the screen with an error toast instead of showing an empty
        // cropper.
        if (bitmap == null) {
            finish();
            i.b(this, R.string.photo_proccess_error, Toast.LENGTH_SHORT);
            return;
        }
        cropSize = chooseCropSize(bitmap.getWidth(), bitmap.getHeight());
        cropView.setImageBitmap(bitmap);
        // The source Uri is passed to the view only when the displayed bitmap is wider than the
        // original.
        if (imageWidth < bitmap.getWidth()) {
            cropView.setGetOriginalBitmap(sourceUri);
        }

        float ratio = (float) cropSize.getHeight() / (float) cropSize.getWidth();
        final float viewWidth;
        final float viewHeight;
        // The frame spans the bitmap width with the CropSize aspect. With 1080 wide and 960x540,
        // ratio 0.5625 gives a 1080x607.5 frame; every size listed has ratio below 1.
        if (ratio > 1) {
            viewHeight = bitmap.getHeight();
            viewWidth = viewHeight / ratio;
        } else {
            viewWidth = bitmap.getWidth();
            viewHeight = viewWidth * ratio;
        }

        // The buttons appear only in this delayed step, after the frame size is passed to the
        // view, so confirm cannot be tapped earlier.
        cropView.postDelayed(new Runnable() {
            @Override
            public void run() {
                cropView.a(false);
                cropView.f(viewWidth, viewHeight);
                buttonLayout.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    @SuppressWarnings("deprecation")
    Point getScreenSize() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    int targetWidth = 0;
    int targetHeight = 0;
    /**
     * An AsyncTask instance can run only once; it is started solely from loadImageSize.
     */
    private AsyncTask<Uri, Void, Bitmap> loadTask = new AsyncTask<Uri, Void, Bitmap>() {

        @Override
        protected Bitmap doInBackground(Uri... params) {
            Point windowSize = getScreenSize();
            targetWidth = windowSize.x;
            // The available height is the screen minus the bottom button layout, so the image and
            // the buttons share the screen.
            targetHeight = windowSize.y - getResources().getDimensionPixelSize(R.dimen.bottom_layout_height);
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(CropImageActivity.this, params[0], targetWidth, targetHeight);
            if (bitmap == null) {
                return null;
            }
            Point point = getScreenSize();
            float ratio = (float) bitmap.getHeight() / (float) bitmap.getWidth();

            float newWidth;
            float newHeight;
            // Fits the bitmap inside the screen width and the available height. For example, a
            // 1080x2160 screen with a 200 px layout gives 1080x1960; a 3000x4000 image (ratio
            // 1.333) first gets 1470x1960, which is too wide, so it ends at 1080x1440.
            if (ratio > 1) {
                newHeight = point.y - getResources().getDimension(R.dimen.bottom_layout_height);
                newWidth = newHeight / ratio;
                if (newWidth > point.x) {
                    newWidth = point.x;
                    newHeight = newWidth * ratio;
                }
            } else {
                newWidth = point.x;
                newHeight = newWidth * ratio;
                if (newHeight > point.y - getResources().getDimension(R.dimen.bottom_layout_height)) {
                    newHeight = point.y - getResources().getDimension(R.dimen.bottom_layout_height);
                    newWidth = newHeight / ratio;
                }
            }

            Bitmap target = BitmapUtils.scaleBitmap(bitmap, (int) (newWidth), (int) (newHeight), true);
            return target;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            showBitmap(result);

        }
    };


    void loadImageSize() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The original width and height are taken from the options that decodeStream fills in.
            InputStream in = getContentResolver().openInputStream(sourceUri);
            BitmapFactory.decodeStream(in, null, options);
            FileUtils.closeQuietly(in);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        } catch (FileNotFoundException e) {
            Logger.warn("CropImageActivity", e);
            finish();
        }
        // The decode starts on the thread pool after the size is known, because chooseCropSize and
        // showBitmap compare against imageWidth and imageHeight.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        sourceUri = getIntent().getData();
        cropView = (CropImageView) findViewById(R.id.preview);
        buttonLayout = findViewById(R.id.buttonLayout);
        findViewById(R.id.buttonNo).setOnClickListener(this);
        findViewById(R.id.buttonYes).setOnClickListener(this);
        cropView.a(true);
        cropView.setZoomable(false);
        loadImageSize();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonYes) {
            Intent data = new Intent();
            // The cropped region is stretched to the chosen CropSize before saving.
            Bitmap bitmap = cropBitmap(cropView.getCroppedImage());
            if (bitmap != null) {
                FileOutputStream out;
                try {
                    // The same temp name is reused, so each confirm overwrites the last crop,
                    // saved as JPEG at quality 70.
                    String savePath = CacheDirs.getImageTempDir() + File.separator + "crop_temp.jpg";
                    out = new FileOutputStream(savePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    FileUtils.closeQuietly(out);
                    data.putExtra(CROP_RESULT_EXTRA, savePath);
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                } catch (FileNotFoundException e) {
                    Logger.warn("CropImageActivity", e);
                }
            }
            // A null crop or an unopenable file ends the screen without setting a result, so the
            // caller gets RESULT_CANCELED.
            finish();
        } else {
            finish();
        }
    }

}
