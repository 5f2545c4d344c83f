package com.baidubce;

/**
 * Stand-in for the Baidu BCE SDK's BceServiceException (com.baidubce:bce-android-sdk, not served
 * by Maven Central): the service answered with an error, named by its error code, e.g. NoSuchKey or
 * InvalidSessionToken.
 */
public class BceServiceException extends BceClientException {
    private final String errorCode;
    private final int statusCode;

    public BceServiceException(String message, String errorCode, int statusCode) {
        super(message);
        this.errorCode = errorCode;
        this.statusCode = statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
