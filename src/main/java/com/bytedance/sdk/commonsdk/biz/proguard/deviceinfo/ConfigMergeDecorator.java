/*
 * Combines a wrapped reader's map with data merged from several config sources. readData reads the
 * base map and merges the sources' JSON through ConfigSourceMerger. It passes that JSON, together
 * with "." and the filter, to helper calls. The map those helpers return replaces the base map.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo;

import com.bytedance.sdk.commonsdk.biz.proguard.config.ConfigSource;
import com.bytedance.sdk.commonsdk.biz.proguard.config.ConfigSourceMerger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConfigMergeDecorator implements DeviceInfoReader {

    private final DeviceInfoReader reader;
    private final List<ConfigSource> sources;
    private final com.unity3d.services.core.misc.c configFilter;

    public ConfigMergeDecorator(DeviceInfoReader deviceInfoReader, com.unity3d.services.core.misc.c filter, ConfigSource... sources) {
        this.reader = deviceInfoReader;
        this.configFilter = filter;
        // Arrays.asList keeps the varargs order, and the sources reach ConfigSourceMerger in that
        // order.
        this.sources = Arrays.asList(sources);
    }

    @Override
    public Map<String, Object> readData() {
        Map<String, Object> data = reader.readData();
        // A null base map skips merging and is returned as it is, so callers still get null.
        if (data != null) {
            ConfigSourceMerger merger = new ConfigSourceMerger(this.sources);
            JSONObject mergerData = merger.getData();
            com.unity3d.services.core.misc.b requestBuilder = new com.unity3d.services.core.misc.b(mergerData);
            data = com.unity3d.services.core.misc.e.d(data, requestBuilder.a(".", this.configFilter));
        }
        return data;
    }
}
