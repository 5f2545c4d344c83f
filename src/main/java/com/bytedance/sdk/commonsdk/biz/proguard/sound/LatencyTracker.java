/*
 * Records a timeline of integer values, each stamped with the wall-clock time it was added, and
 * answers which value held at a given time. Each constructor stores one sound source (an id, a
 * path or a Uri) with its playback settings and opens the first sample. addSample closes the open
 * sample and starts another. estimateProgress drops samples that had ended by the queried time.
 * One lock guards the sample list, so adding and estimating may run on different threads.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.sound;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责将时间转为值，并实现根据时间戳，估算返回的值
 */
public class LatencyTracker {
    /**
     * Stays -1 unless the id constructor is used; path and uri likewise stay null unless their
     * constructor ran.
     */
    private int soundId = -1;

    private String path;

    private Uri uri;

    private long offset;

    private long duration;

    private int priority;

    private boolean looping = true;

    private List<Sample> samples = new ArrayList<>();

    private final Object lock = new Object();

    public static class Sample {
        private int value;
        private long start;
        /**
         * Zero means the sample is still open; addSample sets it when the next sample starts.
         */
        private long end;

        public Sample(int value, long time) {
            this.value = value;
            this.start = time;
        }

        public int getValue() {
            return value;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }
    }

    public LatencyTracker(int soundId, int priority, long duration, boolean looping, int value) {
        this.soundId = soundId;
        this.priority = priority;
        this.duration = duration;
        this.looping = looping;

        long time = System.currentTimeMillis();
        samples.add(new Sample(value, time));
    }

    public LatencyTracker(String path, int priority, long duration, boolean looping, int value) {
        this.path = path;
        this.priority = priority;
        this.duration = duration;
        this.looping = looping;

        long time = System.currentTimeMillis();
        samples.add(new Sample(value, time));
    }

    public LatencyTracker(Uri uri, int priority, long duration, boolean looping, int value) {
        this.uri = uri;
        this.priority = priority;
        this.duration = duration;
        this.looping = looping;

        long time = System.currentTimeMillis();
        samples.add(new Sample(value, time));
    }

    public void addSample(int value) {
        long time = System.currentTimeMillis();
        synchronized (lock) {
            if (!samples.isEmpty()) {
                samples.get(samples.size() - 1).setEnd(time); //结束上一个采样
            }
            samples.add(new Sample(value, time));
        }
    }

    //预测并移除之前的采样
    public int estimateProgress(long time) {
        synchronized (lock) {
            if (samples.isEmpty()) {
                return 100;
            }

            LatencyTracker.Sample sample = samples.get(0);
            // Only closed samples (end above zero) are dropped, and addSample leaves the newest
            // sample open, so the loop stops there. Example: value 10 spans 1000 to 2000, and
            // value 20 starts at 2000 and is still open. At time 2500 the first sample is removed
            // and 20 is returned. At time 1500 it is kept and 10 is returned.
            while (sample != null && sample.getEnd() > 0 && sample.getEnd() <= time) {
                samples.remove(0);
                sample = samples.get(0);
            }

            sample = samples.get(0);
            // A time before the first remaining sample's start falls through to 100, as does an
            // empty list.
            if (sample != null && sample.getStart() <= time) {
                return sample.getValue();
            }
            return 100;
        }
    }

    public long getOffset() {
        return offset;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public int getSoundId() {
        return soundId;
    }

    public long getDuration() {
        return duration;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
