/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * a JSON storage of the SDK, kept in memory.
 */
package com.unity3d.services.core.device;

import com.bytedance.sdk.commonsdk.biz.proguard.config.ConfigSource;

import org.json.JSONObject;

public class e implements ConfigSource {
    private final JSONObject data = new JSONObject();

    @Override
    public JSONObject getData() {
        return data;
    }
}
