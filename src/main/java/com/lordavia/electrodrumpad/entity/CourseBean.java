/*
 * Course entry as delivered from the cloud. It extends CourseBase with the id of the music the
 * course uses and the user's learning progress, and both are set in the constructor after the base
 * fields.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;

/**
 * 云端课程实体类
 */
public class CourseBean extends CourseBase implements Serializable {
    private int music_id;//课程所对应的音乐ID
    private UserCourse userCourse;//云端用户课程学习进度
    public CourseBean(int id, int music_id, String name, String iconUrl, int index, int unlock_score,String pads_location, String course, int course_type, int diffculty,UserCourse userCourse) {
        // Forwards every base field in CourseBase's argument order; only music_id and userCourse
        // are kept in this class.
        super(id, name,  iconUrl, index, unlock_score, pads_location, course, course_type, diffculty);
        this.music_id = music_id;
        this.userCourse=userCourse;
    }


    public int getMusic_id() {
        return music_id;
    }

    public UserCourse getUserCourse() {
        return userCourse;
    }

    public void setMusic_id(int music_id) {
        this.music_id = music_id;
    }




    public void setUserCourse(UserCourse userCourse) {
        this.userCourse = userCourse;
    }

    /**
     * Reads the base fields through getters because they are private in CourseBase; userCourse is
     * rendered through its own toString.
     */
    @Override
    public String toString() {
        return "CourseBean{" +
                "id=" + getId() +
                ", music_id=" + music_id +
                ", name='" + getName() + '\'' +
                ", icon_url=" + getIcon_url() +
                ", index=" + getIndex() +
                ", userCourse=" + getUserCourse() +
                '}';
    }
}
