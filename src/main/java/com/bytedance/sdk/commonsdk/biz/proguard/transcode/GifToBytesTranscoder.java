/*
 * Produces bytes from a GIF drawable by taking its underlying byte buffer, so the frames are not
 * re-encoded.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

import java.nio.ByteBuffer;

public class GifToBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

    @Override
    @Nullable
    public Resource<byte[]> transcode(
            @NonNull Resource<GifDrawable> resource, @NonNull Options options) {
        GifDrawable drawable = resource.get();
        ByteBuffer buffer = drawable.getBuffer();
        // The input resource is left unrecycled here, unlike in BitmapToBytesTranscoder.
        return new BytesResource(com.bumptech.glide.util.ByteBufferUtil.toBytes(buffer));
    }
}
