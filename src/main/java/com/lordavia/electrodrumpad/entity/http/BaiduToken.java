/*
 * Holds one set of temporary access credentials as strings: access key id, secret access key,
 * session token, creation time, expiration and the user id they belong to. The times are kept as
 * raw strings, so any expiry check has to parse them elsewhere; nothing here compares or refreshes
 * them. The class is Serializable without a declared serialVersionUID, so the runtime derives one
 * from the class shape. Adding or changing fields therefore stops earlier serialized copies from
 * being read back.
 */
package com.lordavia.electrodrumpad.entity.http;

import java.io.Serializable;

public class BaiduToken implements Serializable {
    private String accessKeyId;
    private String secretAccessKey;
    private String sessionToken;
    private String createTime;
    private String expiration;


    private String userId;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUserId() {
        return userId;
    }


    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "BaiduToken{" +
                "accessKeyId='" + accessKeyId + '\'' +
                ", secretAccessKey='" + secretAccessKey + '\'' +
                ", sessionToken='" + sessionToken + '\'' +
                ", createTime='" + createTime + '\'' +
                ", expiration='" + expiration + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
