/*
 * Gives one shared, lazily created wrapper around the app's private SharedPreferences file for
 * string reads and writes.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.application.MyApp;

public class AppPreferences {

    private static AppPreferences instance;

    private SharedPreferences preferences;

    private AppPreferences() {
        Context context = MyApp.getContext();
        preferences = context.getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads making the first call cannot create two instances.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key returns the empty string, so absence and a stored empty value look the
        // same.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, with no failure
        // result.
        preferences.edit().putString(key, value).apply();
    }
}
