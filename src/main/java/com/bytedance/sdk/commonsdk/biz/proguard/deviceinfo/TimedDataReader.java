/*
 * Wraps a serializing reader to time one read-and-serialize pass. readAndSerialize records a start
 * time, then reads and serializes through the wrapped reader. It then sends two latency metrics in
 * milliseconds: the wait from the start until serializing began, and the time serializing took.
 * The three timestamps live in instance fields shared across calls.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo;

import com.bytedance.sdk.commonsdk.biz.proguard.metrics.MetricsFactory;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TimedDataReader implements SerializingReader {

    private final SerializingReader wrapped;
    private long requestStart;
    private long serializeStart;
    private long serializeEnd;

    public TimedDataReader(SerializingReader wrapped) {
        this.wrapped = wrapped;
    }

    private long getSerializeDuration() {
        // Nanosecond differences are truncated to whole milliseconds, so 2,900,000 ns becomes 2
        // ms.
        return TimeUnit.NANOSECONDS.toMillis(this.serializeEnd - this.serializeStart);
    }

    private long getWaitDuration() {
        return TimeUnit.NANOSECONDS.toMillis(this.serializeStart - this.requestStart);
    }

    private void sendMetrics() {
        com.unity3d.services.core.request.metrics.g.a().sendMetric(MetricsFactory.waitLatency(getWaitDuration()));
        com.unity3d.services.core.request.metrics.g.a().sendMetric(MetricsFactory.serializeLatency(getSerializeDuration()));
    }

    @Override
    public Map<String, Object> readData() {
        return wrapped.readData();
    }

    public byte[] readAndSerialize() {
        if (wrapped == null) {
            // With no wrapped reader the result is an empty array and no metrics are sent.
            return new byte[0];
        }
        requestStart = System.nanoTime();
        // The wait duration covers the readData call, since serializeStart is only set inside
        // serialize after reading returns.
        byte[] data = serialize(this.readData());
        sendMetrics();
        return data;
    }

    @Override
    public byte[] serialize(Map<String, Object> data) {
        serializeStart = System.nanoTime();
        byte[] serialized = wrapped.serialize(data);
        serializeEnd = System.nanoTime();
        return serialized;
    }
}
