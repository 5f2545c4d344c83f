package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;

/**
 * A help question: its title and the web page that answers it.
 */
public class QuestionBean implements Serializable {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
