package com.lordavia.analyze;

import android.app.Application;

/**
 * The analytics configuration of the app: its channel (the version code goes to the analytics
 * service separately).
 */
public class AnalyzeConfig extends BaseChannelConfig {
    public AnalyzeConfig(Application application, String channel, int versionCode) {
        super(channel);
    }
}
