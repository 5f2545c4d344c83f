/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx): the app's answer to an unlock.
 */
package com.bytedance.sdk.djx.model;

public class DJXDramaUnlockInfo {
    public final long dramaId;
    public final int lockSet;
    public final DJXDramaUnlockMethod method;
    public final boolean cancelUnlock;
    public final String price;
    public final boolean isShowDefaultToast;
    public final DJXUnlockModeType modeType;

    public DJXDramaUnlockInfo(long dramaId, int lockSet, DJXDramaUnlockMethod method, boolean cancelUnlock,
                              String price, boolean isShowDefaultToast, DJXUnlockModeType modeType) {
        this.dramaId = dramaId;
        this.lockSet = lockSet;
        this.method = method;
        this.cancelUnlock = cancelUnlock;
        this.price = price;
        this.isShowDefaultToast = isShowDefaultToast;
        this.modeType = modeType;
    }
}
