/*
 * Holds one timed entry of a course: an integer time stamp paired with an array of tune strings,
 * with plain accessors and a toString for logging.
 */
package com.lordavia.electrodrumpad.entity;

import java.util.Arrays;

/**
 * 课程制作表
 */
public class CourseBar {
    private int time;//时间戳
    private String[] tunes;// 课程表

    public int getTime() {
        return time;
    }

    public String[] getTunes() {
        return tunes;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTunes(String[] tunes) {
        this.tunes = tunes;
    }

    /**
     * Arrays.toString prints the array contents rather than its identity hash, and prints null
     * when tunes was never set.
     */
    @Override
    public String toString() {
        return "CourseBar{" +
                "time=" + time +
                ", tunes=" + Arrays.toString(tunes) +
                '}';
    }
}
