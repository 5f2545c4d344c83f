package com.lordavia.electrodrumpad;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.lordavia.push.umeng.PushNotificationHandler;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

/**
 * Start-up of the push service. registerPushDevice runs on every start and only pre-initialises
 * the SDK; initPush runs once the user has agreed to the privacy policy and sets the app's message
 * handler, which shows each message received as a notification. Shown notifications are cleared on
 * the main screen.
 */
public final class PushHelper {
    private static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";
    private static boolean initialized;

    private PushHelper() {
    }

    /**
     * Pre-initialisation, which collects no device data (allowed before consent).
     */
    public static void registerPushDevice(Application application, String channel) {
        UMConfigure.preInit(application, APP_KEY, channel);
    }

    /**
     * Full initialisation after consent (at start, or when the user agrees on the first launch); runs
     * once per process.
     */
    public static synchronized void initPush(Application application, String channel) {
        if (initialized) {
            return;
        }
        UMConfigure.init(application, APP_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, MESSAGE_SECRET);
        PushAgent.getInstance(application).setMessageHandler(new PushNotificationHandler());
        initialized = true;
    }

    /**
     * Clears the app's notifications shown in the status bar when the main screen is resumed.
     */
    public static void clearPushNotifications(Activity activity) {
        cancelAll(activity);
    }

    static void cancelAll(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
