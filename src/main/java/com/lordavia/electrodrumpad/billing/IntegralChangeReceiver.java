package com.lordavia.electrodrumpad.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the points-changed local broadcast (LocalBroadcasts.ACTION_INTEGRAL). Register it
 * with LocalBroadcasts.registerIntegral and unregister it with LocalBroadcasts.unregister; each
 * broadcast is handed to the listener on the main thread.
 */
public class IntegralChangeReceiver extends BroadcastReceiver {

    /**
     * Told each time the points balance has changed.
     */
    public interface Listener {
        void onIntegralChanged();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onIntegralChanged();
        }
    }
}
