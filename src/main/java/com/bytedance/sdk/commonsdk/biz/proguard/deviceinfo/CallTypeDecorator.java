/*
 * Adds the request's call type in lower case under "callType" to the map from a wrapped reader,
 * when a type was given.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo;

import com.unity3d.services.core.configuration.InitRequestType;

import java.util.Locale;
import java.util.Map;

public class CallTypeDecorator implements DeviceInfoReader {

    private final DeviceInfoReader reader;
    private final InitRequestType callType;

    public CallTypeDecorator(DeviceInfoReader reader, InitRequestType requestType) {
        this.reader = reader;
        this.callType = requestType;
    }

    @Override
    public Map<String, Object> readData() {
        Map<String, Object> data = reader.readData();
        // A null type leaves the map untouched. Locale.ROOT keeps the lower-casing the same under
        // every device locale, so if toString gives "PRIVACY" the value is always "privacy".
        if (callType != null) {
            data.put("callType", callType.toString().toLowerCase(Locale.ROOT));
        }
        return data;
    }
}
