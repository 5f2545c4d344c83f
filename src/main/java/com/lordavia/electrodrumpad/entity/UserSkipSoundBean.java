/*
 * Holds an int id, a long soundId, an int userId and two flags, isSkip and isFinishCourse. All are
 * set together in one constructor and changed afterwards through setters.
 */
package com.lordavia.electrodrumpad.entity;

public class UserSkipSoundBean {
    private int id;

    private long soundId;
    private int userId;
    private boolean isSkip;
    private boolean isFinishCourse;

    public UserSkipSoundBean(int id, long soundId, int userId, boolean isSkip, boolean isFinishCourse) {
        this.id = id;
        this.soundId = soundId;
        this.userId = userId;
        this.isSkip = isSkip;
        this.isFinishCourse = isFinishCourse;
    }

    public int getId() {
        return id;
    }

    public long getSoundId() {
        return soundId;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isFinishCourse() {
        return isFinishCourse;
    }

    public boolean isSkip() {
        return isSkip;
    }

    /**
     * Setters drop the is prefix (setSkip, setFinishCourse) while getters keep it (isSkip,
     * isFinishCourse), the usual bean form for boolean fields.
     */
    public void setFinishCourse(boolean finishCourse) {
        isFinishCourse = finishCourse;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSkip(boolean skip) {
        isSkip = skip;
    }

    public void setSoundId(long soundId) {
        this.soundId = soundId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Labels soundId, userId and isSkip as sound_id, user_id and is_skip, unlike their field
     * names, and prints both flags inside quotes.
     */
    @Override
    public String toString() {
        return "UserSkipSoundBean{" +
                "id=" + id +
                ", sound_id=" + soundId +
                ", user_id=" + userId +
                ", is_skip='" + isSkip + '\'' +
                ", isFinishCourse='" + isFinishCourse + '\'' +
                '}';
    }
}
