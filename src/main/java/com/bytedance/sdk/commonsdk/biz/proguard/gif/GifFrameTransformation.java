/*
 * Lets any Bitmap transformation apply to a GIF by running it on the first frame. The result is
 * handed to the drawable as its frame transformation, and the same resource is returned after
 * being changed in place. Disk cache keys, equality and hash codes all delegate to the wrapped
 * transformation, so two wrappers around equal transformations share cache entries.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.gif;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 * @Describe: 对GIF首帧应用位图变换。
 */
public class GifFrameTransformation implements Transformation<GifDrawable> {

    private final Transformation<Bitmap> transformation;

    public GifFrameTransformation(Transformation<Bitmap> transformation) {
        // A null transformation is rejected here with an exception.
        this.transformation = Preconditions.checkNotNull(transformation);
    }

    @Override
    @NonNull
    public Resource<GifDrawable> transform(@NonNull Context context, @NonNull Resource<GifDrawable> resource, int outWidth, int outHeight) {
        GifDrawable drawable = resource.get();
        // Wraps the first frame in a BitmapResource backed by Glide's bitmap pool so the
        // transformation can take it as input.
        Resource<Bitmap> first = new BitmapResource(drawable.getFirstFrame(), Glide.get(context).getBitmapPool());
        Resource<Bitmap> transformed = transformation.transform(context, first, outWidth, outHeight);
        // Recycles the wrapper only when the transformation returned a different resource, since
        // recycling an unchanged result would release the very bitmap used below.
        if (!first.equals(transformed)) {
            first.recycle();
        }

        Bitmap firstFrame = transformed.get();
        // Stores both the transformation and its transformed first frame on the drawable.
        drawable.setFrameTransformation(transformation, firstFrame);
        return resource;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The cache key depends only on the wrapped transformation.
        transformation.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GifFrameTransformation) {
            GifFrameTransformation other = (GifFrameTransformation) o;
            return transformation.equals(other.transformation);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return transformation.hashCode();
    }
}
