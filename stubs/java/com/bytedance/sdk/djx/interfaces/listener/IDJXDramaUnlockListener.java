/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx): the app's part in unlocking
 * an episode.
 */
package com.bytedance.sdk.djx.interfaces.listener;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;

import java.util.Map;

public interface IDJXDramaUnlockListener {
    void unlockFlowStart(DJXDrama drama, UnlockCallback callback, Map<String, ?> map);

    void unlockFlowEnd(DJXDrama drama, UnlockErrorStatus status, Map<String, ?> map);

    void showCustomAd(DJXDrama drama, CustomAdCallback callback);

    interface UnlockCallback {
        void onConfirm(DJXDramaUnlockInfo info);
    }

    interface CustomAdCallback {
    }

    enum UnlockErrorStatus {
        SUCCESS, FAILED
    }
}
