package com.baidubce.auth;

/**
 * Stand-in for the Baidu BCE SDK's session credentials (com.baidubce:bce-android-sdk, not served
 * by Maven Central): an access key, its secret and the session token issued with them.
 */
public class DefaultBceSessionCredentials {
    private final String accessKeyId;
    private final String secretKey;
    private final String sessionToken;

    public DefaultBceSessionCredentials(String accessKeyId, String secretKey, String sessionToken) {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
