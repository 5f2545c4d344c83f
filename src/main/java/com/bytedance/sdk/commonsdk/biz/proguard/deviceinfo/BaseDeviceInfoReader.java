/*
 * Builds the innermost device-info map as a fresh HashMap holding a fixed "platform" value, a
 * wall-clock timestamp in milliseconds, and version, "idfi" and "gameId" entries taken from static
 * helper calls.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo;

import java.util.HashMap;
import java.util.Map;

public class BaseDeviceInfoReader implements DeviceInfoReader {
    @Override
    public Map<String, Object> readData() {
        Map<String, Object> data = new HashMap<>();
        data.put("platform", "android");
        data.put("sdkVersion", com.unity3d.services.core.properties.c.C());
        data.put("sdkVersionName", com.unity3d.services.core.properties.c.D());
        data.put("idfi", com.unity3d.services.core.device.b.i0());
        // Read on each call, so every map carries the time it was built.
        data.put("ts", System.currentTimeMillis());
        data.put("gameId", com.unity3d.services.core.properties.a.j());
        return data;
    }
}
