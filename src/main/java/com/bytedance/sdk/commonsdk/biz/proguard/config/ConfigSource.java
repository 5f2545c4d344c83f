package com.bytedance.sdk.commonsdk.biz.proguard.config;

import org.json.JSONObject;

/**
 * A source of configuration held as JSON.
 */
public interface ConfigSource {
    JSONObject getData();
}
