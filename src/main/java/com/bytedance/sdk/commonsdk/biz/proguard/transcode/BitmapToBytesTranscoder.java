/*
 * Compresses a Bitmap resource into an in-memory byte array using a chosen format and quality,
 * JPEG at 100 by default.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.transcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

public class BitmapToBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    public BitmapToBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapToBytesTranscoder(@NonNull Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    @Override
    @Nullable
    public Resource<byte[]> transcode(
            @NonNull Resource<Bitmap> resource, @NonNull Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The bitmap is compressed before the resource is recycled; recycling first would release
        // the bitmap still being read.
        resource.get().compress(compressFormat, quality, os);
        resource.recycle();
        // The result wraps the finished byte array.
        return new BytesResource(os.toByteArray());
    }
}
