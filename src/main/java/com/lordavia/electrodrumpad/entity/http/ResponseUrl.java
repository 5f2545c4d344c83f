package com.lordavia.electrodrumpad.entity.http;

import java.io.Serializable;

/**
 * A URL field of the server's entities (banner and course icons), as {"url": "..."}.
 */
public class ResponseUrl implements Serializable {
    private String url;

    public ResponseUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
