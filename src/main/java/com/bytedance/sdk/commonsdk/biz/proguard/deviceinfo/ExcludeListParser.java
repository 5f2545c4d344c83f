/*
 * Reads an exclude list from a config source: the comma-separated string at unifiedconfig.exclude
 * in the source's JSON, split on commas and trimmed.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo;

import com.bytedance.sdk.commonsdk.biz.proguard.config.ConfigSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ExcludeListParser {

    private ConfigSource config;

    public ExcludeListParser(ConfigSource config) {
        this.config = config;
    }

    private List<String> trimAll(List<String> l) {
        List<String> trimmedList = new ArrayList<>();
        for (String s : l) {
            trimmedList.add(s.trim());
        }
        return trimmedList;
    }

    public List<String> getExcludeList() {
        List<String> excludeList = new ArrayList<>();
        // No source, no data, no unifiedconfig object, or an exclude value that is not a string:
        // each of these gives an empty list, never null.
        if (config != null && config.getData() != null) {
            Object uc = config.getData().opt("unifiedconfig");
            if (uc != null && uc instanceof JSONObject) {
                Object excludeData = ((JSONObject)uc).opt("exclude");
                if (excludeData instanceof String) {
                    String s = (String)excludeData;
                    // For " a, b ,c" this gives ["a", "b", "c"]. An empty string gives [""],
                    // because split returns one empty element.
                    excludeList = trimAll(Arrays.asList(s.split(",")));
                }
            }
        }
        return excludeList;
    }
}
