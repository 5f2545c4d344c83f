/*
 * Adapts a GifDrawable to Glide's resource lifecycle: it reports the drawable's byte size,
 * prepares the first frame, and stops and recycles the drawable on release.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.gif;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.engine.Initializable;

/**
 * @Describe: GIF图片资源
 */
public class GifDrawableResource extends DrawableResource<GifDrawable> implements Initializable {
    public GifDrawableResource(GifDrawable drawable) {
        super(drawable);
    }

    @NonNull
    @Override
    public Class<GifDrawable> getResourceClass() {
        return GifDrawable.class;
    }

    @Override
    public int getSize() {
        return drawable.getSize();
    }

    @Override
    public void initialize() {
        // Calls prepareToDraw on the first-frame bitmap so it can be readied before display.
        drawable.getFirstFrame().prepareToDraw();
    }

    @Override
    public void recycle() {
        // The animation is stopped before the drawable is recycled.
        drawable.stop();
        drawable.recycle();
    }
}
