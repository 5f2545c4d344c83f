package com.lordavia.electrodrumpad;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.electrodrumpad.application.MyApp;

/**
 * The user's push switch in the settings. The choice is kept in the app's preferences and read by
 * the push message handler (PushNotificationHandler), which shows no notification while it is off.
 * Push is on until turned off.
 */
public final class PushManager {
    static final String KEY_PUSH_ENABLED = "KEY_PUSH_ENABLED";

    private PushManager() {
    }

    public static void enablePush() {
        getPrefs().edit().putBoolean(KEY_PUSH_ENABLED, true).apply();
    }

    public static void disablePush() {
        getPrefs().edit().putBoolean(KEY_PUSH_ENABLED, false).apply();
        PushHelper.cancelAll(MyApp.getContext());
    }

    public static boolean isPushEnabled() {
        return getPrefs().getBoolean(KEY_PUSH_ENABLED, true);
    }

    private static SharedPreferences getPrefs() {
        return MyApp.getContext().getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
    }
}
