/*
 * Adapts PreferenceStore to a single SharedPreferences file opened by name in the constructor.
 * Each put and clear makes its own one-change edit and applies it, and each get passes straight
 * through with either the caller's default or a fixed one.
 */
package com.lordavia.userdatacollection.core.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.commonsdk.biz.proguard.consent.PreferenceStore;

/**
 * PreferenceStore on a private SharedPreferences file. Writes are applied asynchronously; reads
 * see them at once. Overloads without a default fall back to false, 0 or null.
 */
public class SharedPreferenceStore implements PreferenceStore {
    private final SharedPreferences preferences;

    public SharedPreferenceStore(Context context, String name) {
        // The application context keeps the store from holding on to an activity; stores built
        // with the same name share one file and so share their data.
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a process killed
        // before the write finishes can lose the value.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    @Override
    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public long getLongValue(String key) {
        // An absent key reads as 0, the same as getLong(key, 0).
        return preferences.getLong(key, 0L);
    }

    @Override
    public String getString(String key, String default_value) {
        // As with SharedPreferences, reading a key that was stored with a different type throws
        // ClassCastException.
        return preferences.getString(key, default_value);
    }

    @Override
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    @Override
    public boolean getBoolean(String key, boolean default_value) {
        return preferences.getBoolean(key, default_value);
    }

    @Override
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    @Override
    public boolean contains(String key) {
        // Lets callers tell a stored false, 0 or null apart from a key that is absent, which the
        // getters without a default cannot show.
        return preferences.contains(key);
    }

    @Override
    public float getFloat(String key, float default_value) {
        return preferences.getFloat(key, default_value);
    }

    @Override
    public float getFloatValue(String key) {
        return preferences.getFloat(key, 0f);
    }

    @Override
    public int getInt(String key, int default_value) {
        return preferences.getInt(key, default_value);
    }

    @Override
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    @Override
    public long getLong(String key, long default_value) {
        return preferences.getLong(key, default_value);
    }

    @Override
    public void clear() {
        // Removes every key in this file, including keys written by other stores that use the same
        // name.
        preferences.edit().clear().apply();
    }
}
