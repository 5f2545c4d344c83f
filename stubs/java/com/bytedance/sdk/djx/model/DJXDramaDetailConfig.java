/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx): settings of the drama player.
 */
package com.bytedance.sdk.djx.model;

import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;

public class DJXDramaDetailConfig {
    /**
     * Ad mode, drama listener and hide flags are kept only; the placeholder home has no player to
     * apply them.
     */
    private DJXDramaUnlockAdMode adMode;
    /**
     * Each placeholder row starts with this many open episodes.
     */
    private int freeSet;
    private IDJXDramaUnlockListener unlockListener;
    private IDJXAdListener adListener;
    private IDJXDramaListener listener;
    private boolean hideFavorButton;
    private boolean hideDoubleClick;
    private boolean hideLikeButton;

    public static DJXDramaDetailConfig obtain(DJXDramaUnlockAdMode adMode, int freeSet, IDJXDramaUnlockListener unlockListener) {
        DJXDramaDetailConfig config = new DJXDramaDetailConfig();
        config.adMode = adMode;
        config.freeSet = freeSet;
        config.unlockListener = unlockListener;
        return config;
    }

    public DJXDramaDetailConfig adListener(IDJXAdListener adListener) {
        this.adListener = adListener;
        return this;
    }

    public DJXDramaDetailConfig listener(IDJXDramaListener listener) {
        this.listener = listener;
        return this;
    }

    public DJXDramaDetailConfig hideFavorButton(boolean hide) {
        this.hideFavorButton = hide;
        return this;
    }

    public DJXDramaDetailConfig hideDoubleClick(boolean hide) {
        this.hideDoubleClick = hide;
        return this;
    }

    public DJXDramaDetailConfig hideLikeButton(boolean hide) {
        this.hideLikeButton = hide;
        return this;
    }

    public int getFreeSet() {
        return freeSet;
    }

    public IDJXDramaUnlockListener getUnlockListener() {
        return unlockListener;
    }

    public IDJXAdListener getAdListener() {
        return adListener;
    }
}
