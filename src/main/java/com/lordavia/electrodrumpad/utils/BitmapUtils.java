package com.lordavia.electrodrumpad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.DrawableRes;

import com.lordavia.electrodrumpad.R;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, scaling and logo stamping of pictures.
 */
public final class BitmapUtils {
    /**
     * Cache folder of the pictures with the logo stamped in.
     */
    private static final String LOGO_IMAGE_DIR = "logo_image";

    /**
     * The logo is this fraction of the picture's shorter side wide.
     */
    private static final float LOGO_SCALE = 0.2f;

    private BitmapUtils() {
    }

    /**
     * Decodes the picture behind {@code uri}, subsampled by a power of two so that it is no smaller
     * than reqWidth x reqHeight where possible.
     *
     * @return the bitmap, or null when the Uri cannot be read or decoded
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!decode(context, uri, options)) {
            return null;
        }
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Halves while both halves still cover the requested size, e.g. 4000x3000 for
            // 1080x720 gives 2.
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap[] result = new Bitmap[1];
        if (!decode(context, uri, options, result)) {
            return null;
        }
        return result[0];
    }

    private static boolean decode(Context context, Uri uri, BitmapFactory.Options options) {
        return decode(context, uri, options, null);
    }

    private static boolean decode(Context context, Uri uri, BitmapFactory.Options options, Bitmap[] out) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (out != null) {
                out[0] = bitmap;
                return bitmap != null;
            }
            return options.outWidth > 0 && options.outHeight > 0;
        } catch (Exception e) {
            Logger.warn("decodeSampledBitmap error: " + uri, e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.warn("decodeSampledBitmap close error.", e);
                }
            }
        }
    }

    /**
     * Scales {@code bitmap} to width x height (filtered). With {@code recycle}, the source is
     * recycled when a new bitmap was made.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean recycle) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Writes a copy of the picture at {@code imagePath} with the app logo in its bottom right
     * corner.
     *
     * @return the copy's path, or {@code imagePath} when the logo could not be added
     */
    public static String addLogoToImage(Context context, String imagePath) {
        Bitmap source = BitmapFactory.decodeFile(imagePath);
        if (source == null) {
            return imagePath;
        }
        String path = stampLogo(context, source);
        source.recycle();
        return path != null ? path : imagePath;
    }

    /**
     * Writes the drawable {@code drawableRes} with the app logo in its bottom right corner to a
     * file, decoded at its own pixel size.
     *
     * @return the file's path, or null when it could not be written
     */
    public static String addLogoToDrawable(Context context, @DrawableRes int drawableRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Equal densities keep the resource's pixel size, as the video frame expects.
        options.inDensity = 480;
        options.inTargetDensity = 480;
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
        if (source == null) {
            return null;
        }
        String path = stampLogo(context, source);
        source.recycle();
        return path;
    }

    private static String stampLogo(Context context, Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (result == null) {
            return null;
        }
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_electro_drum_pad);
        if (logo != null) {
            Canvas canvas = new Canvas(result);
            int side = (int) (Math.min(result.getWidth(), result.getHeight()) * LOGO_SCALE);
            int margin = side / 4;
            int logoHeight = logo.getWidth() > 0 ? side * logo.getHeight() / logo.getWidth() : side;
            Rect dest = new Rect(result.getWidth() - margin - side, result.getHeight() - margin - logoHeight,
                    result.getWidth() - margin, result.getHeight() - margin);
            canvas.drawBitmap(logo, null, dest, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            logo.recycle();
        }
        File file = new File(FileUtils.getCacheDir(context, LOGO_IMAGE_DIR), System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.warn("addLogo error.", e);
            return null;
        } finally {
            result.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.warn("addLogo close error.", e);
                }
            }
        }
    }
}
