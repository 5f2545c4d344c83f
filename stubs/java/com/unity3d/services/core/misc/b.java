/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * flattens a JSON object into one level of keys joined by a separator.
 */
package com.unity3d.services.core.misc;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class b {
    private final JSONObject source;

    public b(JSONObject source) {
        this.source = source;
    }

    /**
     * The flat object under the rules: only included top keys, skipped keys left out, and an
     * object holding a reduce key stands for that key's value.
     */
    public JSONObject a(String separator, c rules) {
        JSONObject result = new JSONObject();
        if (source == null) {
            return result;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (rules.includeList == null || rules.includeList.contains(key)) {
                flatten(result, key, source.opt(key), separator, rules);
            }
        }
        return result;
    }

    private void flatten(JSONObject result, String path, Object value, String separator, c rules) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (rules.reduceKeys != null) {
                for (String reduceKey : rules.reduceKeys) {
                    if (object.has(reduceKey)) {
                        put(result, path, object.opt(reduceKey));
                        return;
                    }
                }
            }
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (rules.skipKeys == null || !rules.skipKeys.contains(key)) {
                    flatten(result, path + separator + key, object.opt(key), separator, rules);
                }
            }
        } else {
            put(result, path, value);
        }
    }

    private static void put(JSONObject result, String key, Object value) {
        try {
            result.put(key, value);
        } catch (JSONException e) {
            com.unity3d.services.core.log.a.m("flatten: " + e.getMessage());
        }
    }
}
