/*
 * Lets the user crop an image file, named by the "fileurl" intent extra, to a fixed 1:1 ratio and
 * returns the crop as a JPEG file path. onCreate drives the pipeline: decodeSampledBitmap shrinks
 * the file to about screen size, rotateByExif turns it upright from its EXIF tag, and
 * compressForCrop re-encodes and re-decodes it before it is handed to the crop view. The crop side
 * chosen in onCreate is applied 300 ms later by a posted runnable. On Yes, onClick writes the crop
 * into the image temp directory and puts the path in the result under cropResultExtra.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

import androidx.annotation.Nullable;

import com.edmodo.cropper.CropImageView;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.minionscore.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 剪图模块
 */
public class CropUserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key under which onClick puts the saved crop file path in the result intent.
     */
    public final static String cropResultExtra = "EXTRA_CROP_RESULT";
    /**
     * Upper bound in pixels for the initial square crop side picked in onCreate.
     */
    private static final int maxCropSize = 500;
    private CropImageView cropImageView;

    /**
     * 从路径中读取sampled的Bitmap
     * 这里主要是保证图片不显示过大的内存
     *
     * @param pathName 所要读取的图片路径
     * @return scale过的bitmap
     */
    private Bitmap decodeSampledBitmap(String pathName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        int width = options.outWidth, height = options.outHeight;
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth(), screenHeight = display.getHeight();
        int sampleSize = 1;

        /*
         * 首先取出显示的宽度和长度
         * 长边缩放到显示屏的长度，利用BitmapFactory的inSampleSize参数来缩放
         */
        if (width > height) {
            if (width > screenWidth)
                sampleSize = width / screenWidth;
        } else {
            if (height > screenHeight)
                sampleSize = height / screenHeight;
        }

        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false; // 这里一定要将其设置回false，因为之前我们将其设置成了true
        // Returns null when the file cannot be decoded; onCreate stops if the bitmap is still null
        // after rotation.
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * 拍照过程保证剪图不会oom
     */
    private Bitmap compressForCrop(Bitmap image) {
        //保证压图不会oom
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer division makes this true once the quality-100 JPEG reaches 10506 bytes
        // (10506/102 = 103). reset() empties the buffer so the quality-50 encoding replaces the
        // first one instead of being appended to it.
        if (baos.toByteArray().length / 102 > 102) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        // Bounds-only pass over the in-memory JPEG, to read its size before choosing inSampleSize.
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;

        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 1920f;
        float ww = 1080f;
        int be = 1;
        // The target box is 1080 wide for landscape and 1920 tall for portrait, truncated to an
        // int: a 2500x1000 image gives (int)(2500/1080f) = 2. A square image matches neither
        // branch and keeps be = 1.
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;
        // RGB_565 stores 2 bytes per pixel instead of 4, with no alpha, which halves the decoded
        // bitmap's memory.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // A fresh stream is needed because the bounds pass has already read the first one to its
        // end.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, newOpts);
    }

    /**
     * 拍照后部分手机图像会反转
     *
     * @param pathName    所要读取图片的路径
     * @param decodedFile 所要处理的图片
     * @return 由于我们要考虑到旋转问题，创建的新的bitmap
     */
    private Bitmap rotateByExif(String pathName, Bitmap decodedFile) {
        try {

            ExifInterface exif = new ExifInterface(pathName);
            int angle = 0;
            // A missing tag gives ORIENTATION_UNDEFINED and lands in default; flip and transpose
            // values also leave angle at 0, so the bitmap is returned as it came in.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    break;
            }
            if (angle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                // createBitmap with this matrix returns a new rotated bitmap; for 90 and 270 its
                // width and height are swapped.
                decodedFile = Bitmap.createBitmap(decodedFile, 0, 0, decodedFile.getWidth(), decodedFile.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable EXIF block yields null, which onCreate treats as keeping the unrotated
            // bitmap.
            decodedFile = null;
        }
        return decodedFile;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonYes) {
            Intent data = new Intent();
            Bitmap cropped = cropImageView.getCroppedImage();
            if (cropped != null) {
                try {
                    String cropFile = CacheDirs.getImageTempDir() + File.separator + "crop_temp.jpg";
                    // The finally block closes the stream even if compress throws.
                    FileOutputStream out = new FileOutputStream(cropFile);
                    try {
                        // JPEG quality 10 to the fixed name crop_temp.jpg, so each confirmed crop
                        // overwrites the previous file.
                        cropped.compress(Bitmap.CompressFormat.JPEG, 10, out);
                    } finally {
                        out.close();
                    }
                    // The result carries only the file path, not the bitmap.
                    data.putExtra(cropResultExtra, cropFile);
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                } catch (IOException e) {
                    Logger.warn("CropUserActivity", e);
                }
            }
            // If there is no crop or the file cannot be written, the screen closes without
            // setResult, and the caller gets RESULT_CANCELED.
            finish();
        } else
            finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int cropSide;
        setContentView(R.layout.activity_crop_user);
        cropImageView = findViewById(R.id.preview);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.e(1, 1);//设置剪图比例

        //button处理
        findViewById(R.id.buttonNo).setOnClickListener(this);
        findViewById(R.id.buttonYes).setOnClickListener(this);
        Bitmap who;

        //取出图片路劲并且解析
        final String fileUrl = getIntent().getStringExtra("fileurl");
        // With no path or no file the layout and buttons are already set up, so the user can still
        // leave with No, but the crop view gets no image.
        if (fileUrl == null)
            return;
        File f = new File(fileUrl);
        if (!f.exists())
            return;
        who = decodeSampledBitmap(String.valueOf(f));
        Bitmap rotated = rotateByExif(fileUrl, who);//处理翻转问题
        if (rotated != null) {
            who = rotated;
        }

        if (who == null) {
            return;
        }

        //决定图片剪图的大小
        if (who.getWidth() < maxCropSize || who.getHeight() < maxCropSize) {
            cropSide = Math.min(who.getWidth(), who.getHeight());
        } else {
            cropSide = maxCropSize;
        }

        //图片剪图
        cropImageView.a(true);
        cropImageView.setZoomable(true);
        // The runnable captures the final cropSide and runs on the view's handler 300 ms later.
        cropImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                cropImageView.a(false);
                cropImageView.f(cropSide, cropSide);
            }
        }, 300);

        cropImageView.setImageBitmap(compressForCrop(who));
        // compressForCrop decodes a separate bitmap from JPEG bytes, so the view does not hold
        // this one and it can be recycled.
        who.recycle();
    }
}
