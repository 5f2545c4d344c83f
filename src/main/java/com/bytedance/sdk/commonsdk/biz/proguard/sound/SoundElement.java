/*
 * Describes a sound by a display name and a prefixed path, with mutable playback settings (volume,
 * loop count, max volume, sample id, type), and is Serializable.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.sound;

import android.content.res.Resources;

import java.io.Serializable;

public class SoundElement implements Serializable {

    public final static String PATH_PREFIX_RAW = "SE://raw/";

    public final static String PATH_PREFIX_LOCAL = "SE://local_file/";

    public final static String PATH_PREFIX_URI = "SE://Uri/";

    private String name;

    private String path;

    /**
     * Stays -1 until setSampleId assigns a value.
     */
    private int sampleId = -1;

    private int volume;

    private int loopCount;

    /**
     * Defaults to 100, while volume starts at 0.
     */
    private int maxVolume = 100;

    private String type;

    public SoundElement(String name, String path) {
        checkPath(path);
        this.name = name;
        this.path = path;
    }

    private void checkPath(String path) {
        if (!(path.startsWith(PATH_PREFIX_RAW) || path.startsWith(PATH_PREFIX_LOCAL) || path.startsWith(PATH_PREFIX_URI))) {
            throw new Resources.NotFoundException("SoundElement 不支持文件路径");
        }
    }

    public int getLoopCount() {
        return loopCount;
    }

    public String getName() {
        return name;
    }

    public int getVolume() {
        return volume;
    }

    public int getSampleId() {
        return sampleId;
    }

    public String getPath() {
        return path;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public String getType() {
        return type;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setSampleId(int sampleId) {
        this.sampleId = sampleId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }
}
