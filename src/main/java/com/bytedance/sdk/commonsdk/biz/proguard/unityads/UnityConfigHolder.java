/*
 * Keeps the most recent Configuration in a static field, and each call replaces the earlier value.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.unityads;

import com.unity3d.services.core.configuration.Configuration;

//只作为配置信息持有者
public class UnityConfigHolder {
    private static Configuration configuration;

    public static void setConfiguration(Configuration conf) {
        configuration = conf;
    }
}
