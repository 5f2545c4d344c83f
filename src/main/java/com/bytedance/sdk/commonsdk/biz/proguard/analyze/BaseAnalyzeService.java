package com.bytedance.sdk.commonsdk.biz.proguard.analyze;

import com.lordavia.analyze.BaseChannelConfig;
import com.lordavia.analyze.LoginPlatform;

/**
 * Base of the analytics back-ends that EventTracker dispatches to: holds the channel config,
 * the version code and the debug flag; the subclass does the reporting.
 */
public abstract class BaseAnalyzeService {
    private BaseChannelConfig channelConfig;
    private int versionCode;
    private boolean debugMode;

    public void setChannelConfig(BaseChannelConfig channelConfig) {
        this.channelConfig = channelConfig;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** The analytics channel of the config, or "" without one. */
    public String getChannel() {
        return channelConfig != null ? channelConfig.getChannel() : "";
    }

    /** Suffix of the once-per-version preference keys. */
    public String getKeySuffix() {
        return "_" + versionCode;
    }

    /** Whether the back-end logs (debug mode). */
    public boolean isLogEnabled() {
        return debugMode;
    }

    public abstract void logEventWithParams(String eventId, String[]... keyValues);

    public abstract void reportException(Throwable t, String level);

    public abstract void profileSignOff(LoginPlatform account);

    public abstract void logEventValue(String eventId, String key, float value);

    public abstract void profileSignIn(LoginPlatform account, String userId);

    public abstract void logEvent(String eventId, String key, String value);
}
