package com.bytedance.sdk.commonsdk.biz.proguard.metrics;

import com.unity3d.services.core.request.metrics.Metric;

/**
 * Makes the metrics of the device data collection.
 */
public final class MetricsFactory {
    private MetricsFactory() {
    }

    /**
     * The device data had no game session id.
     */
    public static Metric missingSessionId() {
        return new Metric("native_missing_game_session_id", true);
    }

    /**
     * Milliseconds between the request for the device data and its serialisation.
     */
    public static Metric waitLatency(long millis) {
        return new Metric("native_device_info_collection_latency", millis);
    }

    /**
     * Milliseconds that the serialisation of the device data took.
     */
    public static Metric serializeLatency(long millis) {
        return new Metric("native_device_info_compression_latency", millis);
    }
}
