/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * leaves the excluded keys out of the device data.
 */
package com.unity3d.services.core.device.reader;

import com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo.DeviceInfoReader;

import java.util.List;
import java.util.Map;

public class b implements DeviceInfoReader {
    private final DeviceInfoReader reader;
    private final List<String> excludeList;

    public b(DeviceInfoReader reader, List<String> excludeList) {
        this.reader = reader;
        this.excludeList = excludeList;
    }

    @Override
    public Map<String, Object> readData() {
        Map<String, Object> data = reader.readData();
        if (data != null && excludeList != null) {
            for (String key : excludeList) {
                data.remove(key);
            }
        }
        return data;
    }
}
