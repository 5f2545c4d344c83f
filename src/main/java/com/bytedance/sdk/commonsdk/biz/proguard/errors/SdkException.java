/*
 * Checked exception type offering the usual four constructors for message and cause combinations,
 * mirroring DataException.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.errors;

public class SdkException extends Exception {
    public SdkException() {
    }

    public SdkException(String message) {
        super(message);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }

    public SdkException(Throwable cause) {
        super(cause);
    }
}
