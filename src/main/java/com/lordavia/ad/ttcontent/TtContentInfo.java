/*
 * Holds app identity and keys for the c interface, and each overridden getter returns one field.
 * a() returns the secret key, b() the access key, c() the app id and d() the build number.
 * TtContentInfoBuilder is constructed with the app id and fills the other fields through chained
 * setters.
 */
package com.lordavia.ad.ttcontent;

import com.bytedance.sdk.commonsdk.biz.proguard.e5.c;

public class TtContentInfo implements c {
    protected String appId;
    protected String appName;
    protected String buildNumber;
    protected String versionName;
    protected String channel;
    protected String secretKey;
    protected String accessKey;

    /**
     * Stays 0 unless setVersionCode is called. String fields likewise stay null when their setter
     * is skipped.
     */
    protected int versionCode;

    @Override
    public String a() {
        return secretKey;
    }

    @Override
    public String b() {
        return accessKey;
    }

    @Override
    public String c() {
        return appId;
    }

    @Override
    public String d() {
        return buildNumber;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    public static class TtContentInfoBuilder {
        /**
         * build() hands back this same object rather than a copy. Setters called after build()
         * still change the returned info, and repeated build() calls on one builder return the
         * same instance.
         */
        private final TtContentInfo info = new TtContentInfo();

        public TtContentInfoBuilder(String appId) {
            info.appId = appId;
        }

        public TtContentInfoBuilder setAppName(String appName) {
            info.appName = appName;
            return this;
        }

        public TtContentInfoBuilder setSecretKey(String secretKey) {
            info.secretKey = secretKey;
            return this;
        }

        public TtContentInfo build() {
            return info;
        }

        public TtContentInfoBuilder setChannel(String channel) {
            info.channel = channel;
            return this;
        }

        public TtContentInfoBuilder setBuildNumber(String buildNumber) {
            info.buildNumber = buildNumber;
            return this;
        }

        public TtContentInfoBuilder setAccessKey(String accessKey) {
            info.accessKey = accessKey;
            return this;
        }

        public TtContentInfoBuilder setVersionCode(int versionCode) {
            info.versionCode = versionCode;
            return this;
        }

        public TtContentInfoBuilder setVersionName(String versionName) {
            info.versionName = versionName;
            return this;
        }
    }
}
