package com.bytedance.sdk.commonsdk.biz.proguard.gif;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Supplies bitmaps and decode buffers to the GIF decoder from the given pools. With no array pool,
 * arrays are always freshly allocated and never returned anywhere.
 */
public final class GifBitmapProvider implements GifDecoder.BitmapProvider {
    private final BitmapPool bitmapPool;
    @Nullable
    private final ArrayPool arrayPool;

    /**
     * Without an array pool, every obtained array is new and released arrays are left to the
     * garbage collector.
     */
    public GifBitmapProvider(BitmapPool bitmapPool) {
        this(bitmapPool, null);
    }

    public GifBitmapProvider(BitmapPool bitmapPool, @Nullable ArrayPool arrayPool) {
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
    }

    /**
     * Uses {@link BitmapPool#get(int, int, Bitmap.Config)} to obtain a {@link Bitmap} from the pool.
     */
    @Override
    @NonNull
    public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
        return bitmapPool.get(width, height, config);
    }

    /**
     * Returns the given bitmap to the bitmap pool.
     */
    @Override
    public void release(@NonNull Bitmap bitmap) {
        bitmapPool.put(bitmap);
    }

    /**
     * Returns a byte array of the given size from our {@link ArrayPool} if it is non-null, otherwise returns a new array.
     */
    @NonNull
    @Override
    public byte[] obtainByteArray(int size) {
        if (arrayPool == null) {
            return new byte[size];
        } else {
            // Pooled arrays are only reused if they are handed back through release.
            return arrayPool.get(size, byte[].class);
        }
    }

    /**
     * Returns an int array of the given size from our {@link ArrayPool} if it is non-null, otherwise returns a new
     * array.
     */
    @NonNull
    @Override
    public int[] obtainIntArray(int size) {
        if (arrayPool == null) {
            return new int[size];
        } else {
            return arrayPool.get(size, int[].class);
        }
    }

    /**
     * Returns the given array to our {@link ArrayPool} if it is non-null.
     */
    @Override
    public void release(@NonNull byte[] bytes) {
        // Without a pool there is nowhere to return the array, so release does nothing.
        if (arrayPool == null) {
            return;
        }

        arrayPool.put(bytes);
    }

    /**
     * Returns the given array to our {@link ArrayPool} if it is non-null.
     */
    @Override
    public void release(@NonNull int[] bytes) {
        // Same rule as the byte[] overload: with no pool, nothing is done.
        if (arrayPool == null) {
            return;
        }

        arrayPool.put(bytes);
    }
}
