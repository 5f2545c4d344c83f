/*
 * Holds one pad's on/off flag plus two colors: a lit color, and an idle color that starts as dark
 * gray. activate, deactivate and toggle change only the flag and leave both colors as they were
 * set.
 */
package com.lordavia.electrodrumpad.view.renderable;

import android.graphics.Bitmap;
import android.graphics.Color;

public abstract class AbstractPad extends com.bytedance.sdk.commonsdk.biz.proguard.bd.b {
    protected int idleColor = Color.DKGRAY;
    private boolean active;
    /**
     * Stays 0 until setColor is called.
     */
    private int color;

    public AbstractPad(Bitmap frames, float x, float y) {
        super(frames, x, y);
    }

    public int getColor() {
        return color;
    }

    public int getIdleColor() {
        return idleColor;
    }

    public boolean isActive() {
        return active;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIdleColor(int idleColor) {
        this.idleColor = idleColor;
    }

    public void toggle() {
        active = !active;
    }

    public void deactivate() {
        this.active = false;
    }

    public void activate() {
        this.active = true;
    }
}
