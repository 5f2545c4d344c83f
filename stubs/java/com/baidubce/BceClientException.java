package com.baidubce;

/**
 * Stand-in for the Baidu BCE SDK's BceClientException (com.baidubce:bce-android-sdk, not served by
 * Maven Central): the request could not be made or its answer could not be read.
 */
public class BceClientException extends RuntimeException {

    public BceClientException(String message) {
        super(message);
    }

    public BceClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
