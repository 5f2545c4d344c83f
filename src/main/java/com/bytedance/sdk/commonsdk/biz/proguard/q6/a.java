package com.bytedance.sdk.commonsdk.biz.proguard.q6;

/**
 * Thrown when an audio file cannot be decoded to PCM.
 */
public class a extends Exception {
    public a(String message, Throwable cause) {
        super(message, cause);
    }
}
