/*
 * Counterpart to CourseBean for courses tied to community music. The music reference is a string
 * id instead of an int, and progress is held as userLeadCourse. Everything else lives in
 * CourseBase and is filled through its constructor.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;

/**
 * 云端课程实体类
 */
public class CourseLeadBean extends CourseBase implements Serializable {
    /**
     * Kept as a String, unlike CourseBean's int music_id, so the value is never parsed as a
     * number.
     */
    private String community_music_id;//课程所对应的音乐ID
    private UserCourse userLeadCourse;//云端用户课程学习进度
    /**
     * Same order as CourseBean, except the second argument is a string id and the last is a
     * UserCourse.
     */
    public CourseLeadBean(int id, String community_music_id, String name, String iconUrl, int index, int unlock_score,String pads_location, String course, int course_type, int diffculty,UserCourse userLeadCourse) {
        super(id, name,  iconUrl, index, unlock_score, pads_location, course, course_type, diffculty);
        this.community_music_id = community_music_id;
        this.userLeadCourse=userLeadCourse;
    }


    public String getCommunity_music_id() {
        return community_music_id;
    }

    public UserCourse getUserLeadCourse() {
        return userLeadCourse;
    }

    public void setCommunity_music_id(String community_music_id) {
        this.community_music_id = community_music_id;
    }




    public void setUserLeadCourse(UserCourse userLeadCourse) {
        this.userLeadCourse = userLeadCourse;
    }

    /**
     * Lists only the id, the community music id, the name, the icon and the index; userLeadCourse
     * is not printed.
     */
    @Override
    public String toString() {
        return "CourseBean{" +
                "id=" + getId() +
                ", community_music_id=" + community_music_id +
                ", name='" + getName() + '\'' +
                ", icon_url=" + getIcon_url() +
                ", index=" + getIndex() +
                '}';
    }
}
