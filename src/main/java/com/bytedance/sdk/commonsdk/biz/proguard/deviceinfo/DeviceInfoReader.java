/*
 * Contract shared by the base reader and the decorators, so each decorator can wrap any other.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo;

import java.util.Map;

public interface DeviceInfoReader {
    Map<String, Object> readData();
}
