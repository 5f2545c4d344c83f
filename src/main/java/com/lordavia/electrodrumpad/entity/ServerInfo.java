/*
 * Record tied to a user id, with start and end Dates, creation and update Dates, and a day count,
 * all filled through setters. toString prints every field for logging.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Every field is either a primitive or a Date, and Date is serializable, so the whole object can
 * be written with Java serialization.
 */
public class ServerInfo implements Serializable {
    private int id;
    private int e_user_id;
    /**
     * Date objects are mutable, and the getters return the stored instances, so a caller that
     * changes one also changes this object.
     */
    private Date start_at;
    private Date end_at;
    private Date created_at;
    private Date updated_at;
    /**
     * Stored as given; nothing here derives it from start_at or end_at.
     */
    private int server_open_days;//服务器开启至今天所需天数

    public Date getCreated_at() {
        return created_at;
    }

    public int getE_user_id() {
        return e_user_id;
    }

    public Date getEnd_at() {
        return end_at;
    }

    public int getId() {
        return id;
    }

    public int getServer_open_days() {
        return server_open_days;
    }

    public Date getStart_at() {
        return start_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setE_user_id(int e_user_id) {
        this.e_user_id = e_user_id;
    }

    public void setEnd_at(Date end_at) {
        this.end_at = end_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setServer_open_days(int server_open_days) {
        this.server_open_days = server_open_days;
    }

    public void setStart_at(Date start_at) {
        this.start_at = start_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Dates print through Date.toString in the default time zone, and unset dates print as null.
     */
    @Override
    public String toString() {
        return "ServerInfo{" +
                "id=" + id +
                ", e_user_id=" + e_user_id +
                ", start_at=" + start_at +
                ", end_at=" + end_at +
                ", created_at=" + created_at +
                ", updated_at=" + updated_at +
                ", server_open_days=" + server_open_days +
                '}';
    }
}
