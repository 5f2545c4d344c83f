package com.bytedance.sdk.commonsdk.biz.proguard.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Merges the JSON of several configuration sources into one object; a later source's top-level
 * key replaces an earlier one's.
 */
public class ConfigSourceMerger {
    private final List<ConfigSource> sources;

    public ConfigSourceMerger(List<ConfigSource> sources) {
        this.sources = sources;
    }

    public JSONObject getData() {
        JSONObject merged = new JSONObject();
        if (sources == null) {
            return merged;
        }
        for (ConfigSource source : sources) {
            JSONObject data = source == null ? null : source.getData();
            if (data == null) {
                continue;
            }
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    merged.put(key, data.opt(key));
                } catch (JSONException e) {
                    // A null key cannot come from keys(); nothing to merge.
                }
            }
        }
        return merged;
    }
}
