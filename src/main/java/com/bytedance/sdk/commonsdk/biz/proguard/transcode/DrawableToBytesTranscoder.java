/*
 * Turns a Drawable resource into bytes by choosing, from its runtime type, one of two injected
 * transcoders. A BitmapDrawable's bitmap is wrapped in a pool-backed BitmapResource and handed to
 * the bitmap transcoder. A GifDrawable resource is retyped in place and handed to the GIF
 * transcoder. Any other drawable yields null.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public final class DrawableToBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
  private final BitmapPool bitmapPool;
  private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
  private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

  public DrawableToBytesTranscoder(
      @NonNull BitmapPool bitmapPool,
      @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
      @NonNull ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
    this.bitmapPool = bitmapPool;
    this.bitmapTranscoder = bitmapTranscoder;
    this.gifTranscoder = gifTranscoder;
  }

  @Nullable
  @Override
  public Resource<byte[]> transcode(@NonNull Resource<Drawable> resource, @NonNull Options options) {
    Drawable toTranscode = resource.get();
    if (toTranscode instanceof BitmapDrawable) {
      Bitmap toTranscodeBitmap = ((BitmapDrawable) toTranscode).getBitmap();
      // The bitmap transcoder takes a Resource<Bitmap>, so the drawable's bitmap is rewrapped with
      // the shared pool rather than passing the drawable's own resource.
      return bitmapTranscoder.transcode(BitmapResource.obtain(toTranscodeBitmap, bitmapPool), options);
    } else if (toTranscode instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
      return gifTranscoder.transcode(toGifResource(resource), options);
    }
    // Other drawable types, for example a color or vector drawable, return null, which the
    // interface treats as a failed transcode.
    return null;
  }

  /**
   * Returns the same resource object under a narrower type; valid only because transcode has just
   * checked that get() returns a GifDrawable.
   */
  @NonNull
  private static Resource<com.bumptech.glide.load.resource.gif.GifDrawable> toGifResource(
          @NonNull Resource<Drawable> resource) {
    // GifDrawable is a Drawable. It's safe to do this.
    @SuppressWarnings("unchecked")
    Resource<com.bumptech.glide.load.resource.gif.GifDrawable> result =
            (Resource<com.bumptech.glide.load.resource.gif.GifDrawable>) (Resource<?>) resource;
    return result;
  }
}
