/*
 * Holds one user's state for one sound: the sound id, the user id, and two int flags for lock and
 * favourite status that use the 0/1 meanings in the field comment. The constructor fills all four
 * fields at once, the setters change them one by one, and toString prints all four for logging.
 */
package com.lordavia.electrodrumpad.entity;

public class UserSoundBean {

    /**
     * is_collect  是否收藏 boolean int ; 0 未收藏; 1 已收藏
     * lock_status  是否锁住 boolean int ; 0 未锁住; 1 已锁住
     */
    private long sound_id;
    private int lock_status;
    private int is_collect;
    private int user_id;
    /**
     * The arguments run sound_id, lock_status, is_collect, user_id. Both flags are adjacent ints,
     * so swapping them still compiles.
     */
    public UserSoundBean(long sound_id, int lock_status, int is_collect, int user_id) {
        this.sound_id = sound_id;
        this.lock_status = lock_status;
        this.is_collect = is_collect;
        this.user_id = user_id;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public int getLock_status() {
        return lock_status;
    }

    public long getSound_id() {
        return sound_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public void setLock_status(int lock_status) {
        this.lock_status = lock_status;
    }

    public void setSound_id(long sound_id) {
        this.sound_id = sound_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        return "UserSoundBean{" +
                "sound_id=" + sound_id +
                ", lock_status=" + lock_status +
                ", is_collect=" + is_collect +
                ", user_id=" + user_id +
                '}';
    }
}
