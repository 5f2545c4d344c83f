/*
 * Turns the map from a wrapped reader into gzip-compressed JSON bytes. toCompressedBytes reads the
 * map through readData and passes it to serialize. serialize encodes the map with JSONObject,
 * gzips the string's bytes in memory and returns the buffer. A null map or an IOException is
 * logged and yields null.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class CompressedDeviceInfo implements SerializingReader {

    private final DeviceInfoReader dataReader;

    public CompressedDeviceInfo(DeviceInfoReader dataReader) {
        this.dataReader = dataReader;
    }

    @Override
    public Map<String, Object> readData() {
        return dataReader.readData();
    }

    public byte[] toCompressedBytes() {
        Map<String, Object> data = readData();
        return serialize(data);
    }

    @Override
    public byte[] serialize(Map<String, Object> data) {
        if (data != null) {
            JSONObject objectData = new JSONObject(data);
            // The JSON string's length only sets the starting buffer size; the buffer grows as
            // needed.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(objectData.toString().length());
            try {
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                gzipOutputStream.write(objectData.toString().getBytes());
                gzipOutputStream.flush();
                // The gzip stream is closed before toByteArray because close writes the gzip
                // trailer; reading the buffer earlier would give incomplete data.
                gzipOutputStream.close();
                byteArrayOutputStream.close();
                return byteArrayOutputStream.toByteArray();
            }
            catch (IOException e) {
                com.unity3d.services.core.log.a.m("Error occurred while trying to compress device data.");
            }
        }
        else {
            com.unity3d.services.core.log.a.m("Invalid DeviceInfoData: Expected non null map provided by reader");
        }
        return null;
    }
}
