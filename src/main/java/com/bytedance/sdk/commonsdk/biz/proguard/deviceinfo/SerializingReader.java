/*
 * Extends DataReader with a step that turns a read map into bytes.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo;

import java.util.Map;

public interface SerializingReader extends DataReader {

    byte[] serialize(Map<String, Object> data);
}
