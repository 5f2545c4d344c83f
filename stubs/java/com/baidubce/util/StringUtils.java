package com.baidubce.util;

/**
 * Stand-in for the Baidu BCE SDK's StringUtils (com.baidubce:bce-android-sdk, not served by Maven
 * Central).
 */
public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
