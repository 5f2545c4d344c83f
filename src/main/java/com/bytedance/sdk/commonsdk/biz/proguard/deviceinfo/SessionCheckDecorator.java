/*
 * Passes a wrapped reader's map through unchanged, but sends a missing-session metric when the map
 * holds a game session id of 0.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo;

import com.bytedance.sdk.commonsdk.biz.proguard.metrics.MetricsFactory;

import java.util.Map;

public class SessionCheckDecorator implements DeviceInfoReader {
    private final DeviceInfoReader reader;

    public SessionCheckDecorator(DeviceInfoReader deviceInfoReader) {
        this.reader = deviceInfoReader;
    }

    private void checkSessionId(Map<String, Object> data) {
        if (data != null) {
            Object sessionData = data.get("unifiedconfig.data.gameSessionId");
            // Only a Long equal to 0 sends the metric; an absent key, an Integer 0 or any other
            // type does not.
            if (sessionData instanceof Long && ((long)sessionData) == 0L) {
                com.unity3d.services.core.request.metrics.g.a().sendMetric(MetricsFactory.missingSessionId());
            }
        }
    }

    @Override
    public Map<String, Object> readData() {
        // With no wrapped reader the result is null, not an empty map, and no check runs.
        if (this.reader == null) {
            return null;
        }

        Map<String, Object> data = this.reader.readData();
        checkSessionId(data);
        return data;
    }
}
