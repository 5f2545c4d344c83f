/*
 * Saves a GIF drawable to a file by copying its underlying byte buffer unchanged, and reports the
 * outcome as a boolean instead of throwing.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.gif;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;

import java.io.File;
import java.io.IOException;

/**
 * 编码GIF格式的图片
 */
public class GifDrawableEncoder implements ResourceEncoder<GifDrawable> {
    private static final String TAG = "GifEncoder";

    @Override
    @NonNull
    public EncodeStrategy getEncodeStrategy(@NonNull Options options) {
        // SOURCE tells Glide that the cached file holds the original data, which matches the raw
        // buffer copy made in encode.
        return EncodeStrategy.SOURCE;
    }

    @Override
    public boolean encode(@NonNull Resource<GifDrawable> resource, @NonNull File file, @NonNull Options options) {
        GifDrawable drawable = resource.get();
        boolean success = false;
        try {
            ByteBufferUtil.toFile(drawable.getBuffer(), file);
            success = true;
        } catch (IOException e) {
            // An IOException becomes a false return, and the warning is logged only when WARN is
            // enabled for this tag.
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Failed to encode GIF drawable data", e);
            }
        }

        return success;
    }
}
