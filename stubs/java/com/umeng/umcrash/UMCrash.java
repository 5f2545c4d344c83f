package com.umeng.umcrash;

/**
 * Stand-in for Umeng's crash reporting UMCrash (com.umeng.umsdk:apm, a crash SDK with native code):
 * custom logs are accepted and nothing is recorded or sent.
 */
public class UMCrash {

    public static void generateCustomLog(Throwable throwable, String type) {
    }
}
