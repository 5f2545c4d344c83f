/*
 * Base data holder shared by the cloud course types. The constructor fills the identity, display,
 * unlock and content fields, while the created and updated stamps arrive only through setters. The
 * icon address is wrapped into a ResponseUrl during construction. Subclasses add their own music
 * reference and user progress, and call this constructor with the same argument order.
 */
package com.lordavia.electrodrumpad.entity;

import com.lordavia.electrodrumpad.entity.http.ResponseUrl;

import java.io.Serializable;

/**
 * Implements Serializable, so Java serialization also writes icon_url, and ResponseUrl has to be
 * serializable for that to succeed.
 */
public class CourseBase implements Serializable {
    /**
     * Candidate values for course_type; nothing in this class checks that course_type is one of
     * them.
     */
    public static final int TYPE_STEP = 0;
    public static final int TYPE_LIVE = 1;
    public static final int TYPE_LIGHT_LIVE = 2;
    private int id;//课程ID
    private String name;//课程名称
    private String created_at;//建立时间
    private String updated_at;//更新时间
    private ResponseUrl icon_url;//图标URL
    private int index;//课程所在级别序号
    private int unlock_score;//解锁课程所需积分
    private String pads_location;
    private String course;// 课程内容
    private int course_type;
    private int diffculty;

    /**
     * The argument order differs from the field order: pads_location and course come before
     * course_type and diffculty, so positional int arguments must keep this sequence. Example: new
     * CourseBase(1, "a", url, 0, 100, loc, c, TYPE_LIVE, 2) gives course_type 1 and diffculty 2.
     */
    public CourseBase(int id, String name, String iconUrl, int index, int unlock_score,String pads_location,String course,int course_type,int diffculty) {
        this.id = id;
        this.name = name;
        // Wraps the raw string, so getIcon_url returns a ResponseUrl rather than the string that
        // was passed in.
        this.icon_url=new ResponseUrl(iconUrl);
        this.index = index;
        this.unlock_score = unlock_score;
        this.pads_location = pads_location;
        this.course = course;
        this.diffculty = diffculty;
        this.course_type = course_type;
    }

    public String getCourse() {
        return course;
    }

    public int getCourse_type() {
        return course_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getDiffculty() {
        return diffculty;
    }

    public ResponseUrl getIcon_url() {
        return icon_url;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getPads_location() {
        return pads_location;
    }

    public int getUnlock_score() {
        return unlock_score;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCourse_type(int course_type) {
        this.course_type = course_type;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDiffculty(int diffculty) {
        this.diffculty = diffculty;
    }

    public void setIcon_url(ResponseUrl icon_url) {
        this.icon_url = icon_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPads_location(String pads_location) {
        this.pads_location = pads_location;
    }

    public void setUnlock_score(int unlock_score) {
        this.unlock_score = unlock_score;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * String fields are printed inside single quotes, so a null name appears as 'null'.
     */
    @Override
    public String toString() {
        return "CourseBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", icon_url=" + icon_url +
                ", index=" + index +
                ", unlock_score=" + unlock_score +
                ", pads_location='" + pads_location + '\'' +
                ", course='" + course + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", diffculty=" + diffculty +
                '}';
    }
}
