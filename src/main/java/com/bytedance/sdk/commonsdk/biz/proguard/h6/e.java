package com.bytedance.sdk.commonsdk.biz.proguard.h6;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.commonsdk.biz.proguard.m7.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity-result dispatcher of the share module: screens that start a share forward their
 * onActivityResult here, and the share listener registered for that request code gets the result.
 */
public class e {
    private static e instance;
    private final Map<Integer, a> pending = new HashMap<>();
    private final Map<Integer, String> platforms = new HashMap<>();

    private e() {
    }

    public static synchronized e a() {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /**
     * Keeps the listener that the result of the share to platform, started with requestCode,
     * goes to.
     */
    public synchronized void register(int requestCode, String platform, a listener) {
        pending.put(requestCode, listener);
        platforms.put(requestCode, platform);
    }

    /**
     * Delivers an activity result: RESULT_OK is a success, any other code a cancel. Results for
     * request codes without a listener are ignored.
     */
    public void p(int requestCode, int resultCode, Intent data) {
        a listener;
        String platform;
        synchronized (this) {
            listener = pending.remove(requestCode);
            platform = platforms.remove(requestCode);
        }
        if (listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.a(platform);
        } else {
            listener.onCancel();
        }
    }
}
