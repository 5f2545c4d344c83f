package com.lordavia.electrodrumpad.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local "practice complete" broadcast (LocalBroadcasts.ACTION_PRACTICE_COMPLETE) and
 * tells its listener. Registered through LocalBroadcasts.registerPracticeComplete, so it needs no
 * manifest entry.
 */
public class PracticeCompleteReceiver extends BroadcastReceiver {
    /**
     * Called on the main thread when a course practice has been completed.
     */
    public interface Listener {
        void onPracticeComplete();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onPracticeComplete();
        }
    }
}
