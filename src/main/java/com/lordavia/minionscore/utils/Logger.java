/*
 * Static wrappers over android.util.Log for the debug, error, info, verbose and warn levels.
 * Overloads without a tag fall back to DEFAULT_TAG. Only the debug overloads check the enabled
 * flag; every other level always logs.
 */
package com.lordavia.minionscore.utils;

import android.util.Log;

public class Logger {
    /**
     * Public and mutable, so both setEnabled and direct assignment change it, and it gates only
     * the debug overloads.
     */
    public static boolean enabled = true;

    public static final String DEFAULT_TAG = "";


    /**
     * Delegates to the tagged overload so the enabled check lives in one place.
     */
    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.d(tag, msg, t);
        }
    }

    /**
     * Delegates to the tagged overload with a throwable, which does the enabled check.
     */
    public static void debug(String msg, Throwable t) {
        debug(DEFAULT_TAG, msg, t);
    }

    /**
     * The error level ignores enabled, so errors are still logged after setEnabled(false).
     */
    public static void error(String msg) {
        Log.e(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void error(String msg, Throwable t) {
        Log.e(DEFAULT_TAG, msg, t);
    }

    public static void info(String msg) {
        Log.i(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    public static void info(String msg, Throwable t) {
        Log.i(DEFAULT_TAG, msg, t);
    }

    /**
     * Turning this off silences debug output only; verbose, info, warn and error calls still reach
     * Log.
     */
    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void verbose(String msg) {
        Log.v(DEFAULT_TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void verbose(String tag, String msg, Throwable t) {
        Log.v(tag, msg, t);
    }

    public static void verbose(String msg, Throwable t) {
        Log.v(DEFAULT_TAG, msg, t);
    }

    public static void warn(String msg) {
        Log.w(DEFAULT_TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void warn(String msg, Throwable t) {
        Log.w(DEFAULT_TAG, msg, t);
    }
}
