/*
 * Full record of one repair issue: its type, creation time, id, and an ordered list of Record
 * entries. Each Record holds the user, text, time and image list of one message. Record is also
 * used by RepairHistoryBean as its last_record. The sample in the comment below shows the expected
 * shape of the data.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so records and every Record in it, including its User2 and image list,
 * are serialized with it, and each of those has to be serializable too.
 */
public class RepairDetail implements Serializable {

    /**
     * issue_type : 1
     * created_at : 2018-12-18T12:10:20.793Z
     * id : 1
     * records : [{"user":{"type":"2","id":"56","username":"admin"},"issue_content":"问题类型","created_at":"2018-12-18T12:10:20.793Z","issue_images":["string"]},{"user":{"type":"1","id":"1","username":"1"},"issue_content":"问题类型","created_at":"2018-12-18T12:10:20.793Z","issue_images":["string"]},{"user":{"type":"2","id":"56","username":"admin"},"issue_content":"问题类型","created_at":"2018-12-18T12:10:20.793Z","issue_images":["string"]}]
     */

    private int issue_type;
    private String created_at;
    /**
     * The id is a String here, even though the sample shows a number.
     */
    private String id;
    private List<RepairDetail.Record> records;


    public String getCreated_at() {
        return created_at;
    }

    public String getId() {
        return id;
    }

    public int getIssue_type() {
        return issue_type;
    }

    public List<RepairDetail.Record> getRecords() {
        return records;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIssue_type(int issue_type) {
        this.issue_type = issue_type;
    }

    public void setRecords(List<RepairDetail.Record> records) {
        this.records = records;
    }

    /**
     * A static nested class, so a Record can be created without a RepairDetail instance and can
     * stand alone in RepairHistoryBean.
     */
    public static class Record implements Serializable {
        /**
         * user : {"type":"2","id":"56","username":"admin"}
         * issue_content : 问题类型
         * created_at : 2018-12-18T12:10:20.793Z
         * issue_images : ["string"]
         */

        private User2 user;
        private String issue_content;
        private String created_at;
        /**
         * Holds one string per image; it is null until setIssue_images runs.
         */
        private List<String> issue_images;



        public String getCreated_at() {
            return created_at;
        }

        public String getIssue_content() {
            return issue_content;
        }

        public List<String> getIssue_images() {
            return issue_images;
        }

        public User2 getUser() {
            return user;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setIssue_content(String issue_content) {
            this.issue_content = issue_content;
        }

        public void setIssue_images(List<String> issue_images) {
            this.issue_images = issue_images;
        }

        public void setUser(User2 user) {
            this.user = user;
        }


    }
}
