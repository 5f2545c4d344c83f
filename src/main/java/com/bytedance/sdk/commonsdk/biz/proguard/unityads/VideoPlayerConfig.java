/*
 * Holds one video player setting: id, enabled flag, delay, count, retry count, scale, ratio, start
 * time, volume and speed, all set once in the constructor. There are no setters, so an instance
 * keeps its values; units for delay, start time and speed are not defined here.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.unityads;

public class VideoPlayerConfig {
    private int id;

    private boolean enabled;

    private int delay;

    private int count;

    public int getRetryCount() {
        return retryCount;
    }

    private int retryCount;

    public long getStartTime() {
        return startTime;
    }

    public float getVolume() {
        return volume;
    }

    public float getSpeed() {
        return speed;
    }

    private long startTime;

    private float volume;

    private float speed;

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public int getDelay() {
        return delay;
    }

    public float getScale() {
        return scale;
    }

    private float scale;

    public float getRatio() {
        return ratio;
    }

    private float ratio;

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * The retry argument is stored as retryCount; arguments map to fields by position, so swapping
     * two ints or floats compiles without error.
     */
    public VideoPlayerConfig(
            int id,
            boolean enabled,
            int delay,
            int count,
            int retry,
            float scale,
            float ratio,
            long startTime,
            float volume,
            float speed) {
        this.id = id;
        this.enabled = enabled;
        this.delay = delay;
        this.count = count;
        this.retryCount = retry;
        this.scale = scale;
        this.ratio = ratio;
        this.startTime = startTime;
        this.volume = volume;
        this.speed = speed;
    }
}
