/*
 * Wraps android.util.Log with one shared tag and an on/off switch. Each public method checks
 * enabled, then passes a level, an optional tag suffix, the message and an optional throwable to
 * printLog. printLog names the calling class and method from the stack, cuts the message into
 * chunks of at most 3000 characters, and writes each chunk through the Log call chosen by the
 * level and by getLogCase.
 */
package com.lordavia.electrodrumpad.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    /**
     * Checked by each public wrapper, not by printLog, so a direct printLog call logs even when
     * this is false.
     */
    public static boolean enabled = true;
    /**
     * Level values are the cases of printLog's outer switch; any other value logs nothing.
     */
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;
    /**
     * Every line uses this tag, or this tag plus "_" and the file argument when one is given.
     */
    static final String TAG = "mylog_luohe";

    public static void debug(String msg) {
        if (enabled) {
            printLog(LEVEL_DEBUG, null, msg, null);
        }
    }

    /**
     * The first argument becomes a tag suffix, not part of the message.
     */
    public static void debug(String debug, String msg) {
        if (enabled) {
            printLog(LEVEL_DEBUG, debug, msg, null);
        }
    }

    public static void debug(String debug, String msg, Throwable err) {
        if (enabled) {
            printLog(LEVEL_DEBUG, debug, msg, err);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            printLog(LEVEL_ERROR, null, msg, null);
        }
    }

    public static void error(String debug, String msg) {
        if (enabled) {
            printLog(LEVEL_ERROR, debug, msg, null);
        }
    }

    public static void error(String debug, String msg, Throwable err) {
        if (enabled) {
            printLog(LEVEL_ERROR, debug, msg, err);
        }
    }

    /**
     * Cuts a message into pieces of at most 3000 characters, with the last piece taking the
     * remainder. Example: 7000 characters gives 7000 % 3000 = 1000, so three parts of 3000, 3000
     * and 1000; 6000 gives exactly two parts. A null message throws at msg.length().
     */
    public static String[] splitMessage(String msg) {
        int maxLength = 3000;
        int length = msg.length();
        int divide = length % maxLength;
        // an empty message still yields one (empty) part
        int size = (divide == 0 ? (length == 0 ? 1 : length / maxLength) : length / maxLength + 1);
        String[] msgArr = new String[size];
        for (int i = 0; i < size; i++) {
            // Every part but the last ends at the next multiple of 3000; the last ends at the full
            // length.
            int endPos = (i == size - 1 ? length : (i + 1) * maxLength);
            msgArr[i] = msg.substring(i * maxLength, endPos);
        }
        return msgArr;
    }

    public static void info(String msg) {
        if (enabled) {
            printLog(LEVEL_INFO, null, msg, null);
        }
    }

    public static void info(String param, String msg) {
        if (enabled) {
            printLog(LEVEL_INFO, param, msg, null);
        }
    }

    public static void info(String param, String msg, Throwable err) {
        if (enabled) {
            printLog(LEVEL_INFO, param, msg, err);
        }
    }

    /**
     * Picks which Log overload to use: 1 with neither a file suffix nor an error, 2 with an error
     * only, 3 with a file only, 4 with both. TextUtils.isEmpty treats null and "" alike, so an
     * empty file keeps the plain tag.
     */
    public static int getLogCase(String file, Throwable err) {
        if (TextUtils.isEmpty(file)) {
            if (err == null) {
                return 1;
            } else {
                return 2;
            }
        }
        if (err == null) {
            return 3;
        }
        return 4;
    }

    public static void printLog(int level, String file, String msg, Throwable err) {
        // Frame 4 is read on the assumption that printLog was reached through exactly one public
        // wrapper, so it names that wrapper's caller; a direct call or an extra wrapper layer
        // shifts which method is reported.
        String className = Thread.currentThread().getStackTrace()[4].getClassName();
        // Strips the package, so "a.b.MainActivity" becomes "MainActivity"; a name without a dot,
        // or ending in one, is kept whole rather than cut to empty.
        if (className != null && className.contains(".") && !className.endsWith(".")) {
            className = className.substring(className.lastIndexOf(".") + 1);
        }
        // The stack is walked a second time for the method name, using the same frame index as the
        // class name.
        String methodName = Thread.currentThread().getStackTrace()[4].getMethodName();
        // A long message is written as several lines, each prefixed with the class and method.
        String[] msgArr = splitMessage(msg);
        int logCase = getLogCase(file, err);
        // Every level branch repeats the same four cases and differs only in which Log method it
        // calls (v, d, i, w or e), so a format change must be made in all twenty loops.
        switch (level) {
            case LEVEL_VERBOSE:
                switch (logCase) {
                    case 1:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.v(TAG, className + " " + methodName + " " + aMsgArr);
                        }
                        break;
                    case 2:
                        for (String aMsgArr : msgArr) {
                            // The throwable goes with every chunk, so a split message prints its
                            // stack trace once per chunk.
                            android.util.Log.v(TAG, className + " " + methodName + " " + aMsgArr, err);
                        }
                        break;
                    case 3:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.v(TAG + "_" + file, className + " " + methodName + " " + aMsgArr);
                        }
                        break;
                    case 4:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.v(TAG + "_" + file, className + " " + methodName + " " + aMsgArr, err);
                        }
                        break;
                }
                break;
            case LEVEL_DEBUG:
                switch (logCase) {
                    case 1:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.d(TAG, className + " " + methodName + " " + aMsgArr);
                        }
                        break;
                    case 2:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.d(TAG, className + " " + methodName + " " + aMsgArr, err);
                        }
                        break;
                    case 3:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.d(TAG + "_" + file, className + " " + methodName + " " + aMsgArr);
                        }
                        break;
                    case 4:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.d(TAG + "_" + file, className + " " + methodName + " " + aMsgArr, err);
                        }
                        break;
                }
                break;
            case LEVEL_INFO:
                switch (logCase) {
                    case 1:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.i(TAG, className + " " + methodName + " " + aMsgArr);
                        }
                        break;
                    case 2:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.i(TAG, className + " " + methodName + " " + aMsgArr, err);
                        }
                        break;
                    case 3:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.i(TAG + "_" + file, className + " " + methodName + " " + aMsgArr);
                        }
                        break;
                    case 4:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.i(TAG + "_" + file, className + " " + methodName + " " + aMsgArr, err);
                        }
                        break;
                }
                break;
            case LEVEL_WARN:
                switch (logCase) {
                    case 1:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.w(TAG, className + " " + methodName + " " + aMsgArr);
                        }
                        break;
                    case 2:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.w(TAG, className + " " + methodName + " " + aMsgArr, err);
                        }
                        break;
                    case 3:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.w(TAG + "_" + file, className + " " + methodName + " " + aMsgArr);
                        }
                        break;
                    case 4:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.w(TAG + "_" + file, className + " " + methodName + " " + aMsgArr, err);
                        }
                        break;
                }
                break;
            case LEVEL_ERROR:
                switch (logCase) {
                    case 1:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.e(TAG, className + " " + methodName + " " + aMsgArr);
                        }
                        break;
                    case 2:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.e(TAG, className + " " + methodName + " " + aMsgArr, err);
                        }
                        break;
                    case 3:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.e(TAG + "_" + file, className + " " + methodName + " " + aMsgArr);
                        }
                        break;
                    case 4:
                        for (String aMsgArr : msgArr) {
                            android.util.Log.e(TAG + "_" + file, className + " " + methodName + " " + aMsgArr, err);
                        }
                        break;
                }
                break;
        }
    }

    public static void verbose(String msg) {
        if (enabled) {
            printLog(LEVEL_VERBOSE, null, msg, null);
        }
    }

    public static void verbose(String file, String msg) {
        if (enabled) {
            printLog(LEVEL_VERBOSE, file, msg, null);
        }
    }

    public static void verbose(String file, String msg, Throwable err) {
        if (enabled) {
            printLog(LEVEL_VERBOSE, file, msg, err);
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            printLog(LEVEL_WARN, null, msg, null);
        }
    }


    /**
     * As with the other two-argument overloads, the first argument is a tag suffix.
     */
    public static void warn(String debug, String msg) {
        if (enabled) {
            printLog(LEVEL_WARN, debug, msg, null);
        }
    }

    public static void warn(String debug, String msg, Throwable err) {
        if (enabled) {
            printLog(LEVEL_WARN, debug, msg, err);
        }
    }


}
