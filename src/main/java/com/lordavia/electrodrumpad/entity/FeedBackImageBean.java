/*
 * Wraps one feedback image address. The no-argument constructor keeps the literal "add" as
 * imageUrl, and the other constructor replaces it.
 */
package com.lordavia.electrodrumpad.entity;

public class FeedBackImageBean {
    private String imageUrl = "add";

    public String getImageUrl() {
        return imageUrl;
    }

    public FeedBackImageBean() {
    }

    public FeedBackImageBean(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
