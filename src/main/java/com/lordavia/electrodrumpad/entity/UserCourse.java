/*
 * Serializable record tying a course_id to a user, with the last and best scores and an int
 * is_lock value. Its three constructors fill progressively fewer fields, and any field they skip
 * stays 0.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;

public class UserCourse implements Serializable {
    private int id;
    private int course_id;
    private int last_score;
    private int best_score;
    private int is_lock;

    /**
     * Exposed as user_id through getUser_id, setUser_id and toString, although the field itself is
     * named e_user_id.
     */
    private int e_user_id;

    public UserCourse(int id, int course_id, int last_score, int best_score, int is_lock, int user_id) {
        this.id = id;
        this.course_id = course_id;
        this.last_score = last_score;
        this.best_score = best_score;
        this.is_lock = is_lock;
        e_user_id = user_id;
    }

    public int getBest_score() {
        return best_score;
    }

    public int getCourse_id() {
        return course_id;
    }

    public int getId() {
        return id;
    }

    public int getIs_lock() {
        return is_lock;
    }

    public int getLast_score() {
        return last_score;
    }

    public int getUser_id() {
        return e_user_id;
    }

    /**
     * Nothing checks that best_score is at least last_score; the setters store any values.
     */
    public void setBest_score(int best_score) {
        this.best_score = best_score;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_lock(int is_lock) {
        this.is_lock = is_lock;
    }

    public void setLast_score(int last_score) {
        this.last_score = last_score;
    }

    public void setUser_id(int user_id) {
        e_user_id = user_id;
    }

    /**
     * Same as the six-argument form, except id stays 0.
     */
    public UserCourse(int course_id, int last_score, int best_score, int is_lock, int user_id) {
        this.course_id = course_id;
        this.last_score = last_score;
        this.best_score = best_score;
        this.is_lock = is_lock;
        e_user_id = user_id;
    }

    @Override
    public String toString() {
        return "UserCourse{" +
                "id=" + id +
                ", course_id=" + course_id +
                ", last_score=" + last_score +
                ", best_score=" + best_score +
                ", is_lock=" + is_lock +
                ", user_id=" + e_user_id +
                '}';
    }

    /**
     * Sets only course_id and last_score and forces is_lock to 1. id, best_score and e_user_id
     * stay 0 until their setters run.
     */
    public UserCourse(int course_id, int last_score) {
        this.course_id = course_id;
        this.last_score = last_score;
        is_lock = 1;
    }

}
