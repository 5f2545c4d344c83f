/*
 * Contract for any source that yields its data as a string-keyed map.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo;

import java.util.Map;

public interface DataReader {
    Map<String, Object> readData();
}
