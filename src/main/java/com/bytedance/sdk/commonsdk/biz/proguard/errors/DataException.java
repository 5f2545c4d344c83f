/*
 * Checked exception type with the standard constructors: none, message, message with cause, or
 * cause only.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.errors;

public class DataException extends Exception {
    public DataException() {
    }

    public DataException(String message) {
        super(message);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataException(Throwable cause) {
        super(cause);
    }
}
