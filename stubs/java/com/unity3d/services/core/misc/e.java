/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * its small utilities.
 */
package com.unity3d.services.core.misc;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

public class e {
    /**
     * Puts every key of the JSON object into the map, over any value it held.
     */
    public static Map<String, Object> d(Map<String, Object> map, JSONObject json) {
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.opt(key));
            }
        }
        return map;
    }
}
