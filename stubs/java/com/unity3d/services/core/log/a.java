/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * its device log, written to the Android log.
 */
package com.unity3d.services.core.log;

import android.util.Log;

public class a {
    private static final String TAG = "UnityAds";

    /**
     * Logs that a method was entered.
     */
    public static void d() {
        Log.v(TAG, "entered");
    }

    /**
     * Logs an error.
     */
    public static void m(String message) {
        Log.e(TAG, message);
    }
}
