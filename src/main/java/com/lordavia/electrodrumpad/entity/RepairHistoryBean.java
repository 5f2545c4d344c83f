/*
 * Summary row for a repair issue: its type, content, creation time, id and status, plus the latest
 * message as a RepairDetail.Record. status and issue_type are raw ints, and this class does not
 * map them to anything.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;

/**
 * 维修历史记录
 */
public class RepairHistoryBean implements Serializable {

    /**
     * issue_type : 1
     * issue_content : 问题类型
     * created_at : 2018-12-11T02:50:10.917Z
     * id : 1
     * status : 0
     */

    private int issue_type;
    private String issue_content;
    /**
     * Reuses RepairDetail's nested Record, so the summary and the full detail share one message
     * shape.
     */
    private RepairDetail.Record last_record;
    private String created_at;
    /**
     * A String id, matching the type of RepairDetail's id.
     */
    private String id;
    private int status;

    public String getCreated_at() {
        return created_at;
    }

    public String getId() {
        return id;
    }

    public String getIssue_content() {
        return issue_content;
    }

    public int getIssue_type() {
        return issue_type;
    }

    public RepairDetail.Record getLast_record() {
        return last_record;
    }

    public int getStatus() {
        return status;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIssue_content(String issue_content) {
        this.issue_content = issue_content;
    }

    public void setIssue_type(int issue_type) {
        this.issue_type = issue_type;
    }

    public void setLast_record(RepairDetail.Record last_record) {
        this.last_record = last_record;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
