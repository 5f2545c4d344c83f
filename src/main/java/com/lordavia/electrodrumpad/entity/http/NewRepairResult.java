package com.lordavia.electrodrumpad.entity.http;

import java.io.Serializable;

/**
 * Reply to a new feedback ticket: the ticket's id.
 */
public class NewRepairResult implements Serializable {
    private String id;

    public String getId() {
        return id;
    }
}
