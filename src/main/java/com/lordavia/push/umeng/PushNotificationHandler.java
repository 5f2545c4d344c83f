package com.lordavia.push.umeng;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bytedance.sdk.commonsdk.biz.proguard.push.PushMessageHandler;
import com.lordavia.electrodrumpad.PushManager;
import com.lordavia.electrodrumpad.R;
import com.lordavia.minionscore.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's push message handler, set on the push SDK by PushHelper.initPush. Each message received is shown as a
 * notification with its body's title and text, unless push is turned off in the settings (PushManager). Opening the
 * notification does the message's after_open action (handleMessage): go_activity to SuperActivity with the extra
 * soundPacketId opens that pack's dialog.
 */
public class PushNotificationHandler extends PushMessageHandler {
    private static final String CHANNEL_ID = "push";
    private int notificationId;

    @Override
    public void showNotification(final Context context, final String msg) {
        if (!PushManager.isPushEnabled()) {
            return;
        }
        final JSONObject body;
        try {
            body = new JSONObject(msg).getJSONObject("body");
        } catch (JSONException e) {
            Logger.error("showNotification json error.", e);
            return;
        }
        // handleMessage starts what opening the message does; that start goes into the notification instead.
        handleMessage(new ContextWrapper(context) {
            @Override
            public void startActivity(Intent intent) {
                post(context, body, intent);
            }
        }, msg);
    }

    private void post(Context context, JSONObject body, Intent open) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationId++;
        manager.notify(notificationId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_electro_drum_pad)
                .setContentTitle(body.optString("title"))
                .setContentText(body.optString("text"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
