/*
 * Holds a sound name, an unlocked flag and an Android drawable resource id. The fields have
 * package access, so classes in this package can change them after construction.
 */
package com.lordavia.electrodrumpad.entity;

import androidx.annotation.DrawableRes;

public class SoundStatus {

    String soundName;
    boolean isUnlock;
    @DrawableRes
    int img_id;

    public SoundStatus(String soundName, boolean isUnlock, @DrawableRes int img_id) {
        this.soundName = soundName;
        this.isUnlock = isUnlock;
        this.img_id = img_id;
    }

    public int getImg_id() {
        return img_id;
    }

    public String getSoundName() {
        return soundName;
    }

    public boolean isUnlock() {
        return isUnlock;
    }
}
