/*
 * Abstracts typed key-value storage with put methods, and getters that either take a default or
 * leave the fallback to the implementation. The fallback is left to the implementation for the
 * one-argument getters and for getLongValue and getFloatValue.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.consent;

public interface PreferenceStore {
    public void putString(String key, String value);
    public void putBoolean(String key, boolean value);
    public void putInt(String key, int value);
    public void putFloat(String key, float value);
    public void putLong(String key, long value);

    public long getLongValue(String key);

    public String getString(String key, String default_value);
    public String getString(String key);
    public boolean getBoolean(String key, boolean default_value);
    public boolean getBoolean(String key);
    /**
     * Lets a caller tell a stored value apart from a returned default.
     */
    public boolean contains(String key);
    public float getFloat(String key, float default_value);
    public float getFloatValue(String key);
    public int getInt(String key, int default_value);
    public int getInt(String key);
    public long getLong(String key, long default_value);
    public void clear();
}
