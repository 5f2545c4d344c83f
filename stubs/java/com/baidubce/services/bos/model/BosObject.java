package com.baidubce.services.bos.model;

import java.io.InputStream;

/**
 * Stand-in for BOS's BosObject (com.baidubce:bce-android-sdk, not served by Maven Central): an
 * object that was got, with its content still to be read.
 */
public class BosObject {
    private final String bucketName;
    private final String key;
    private final InputStream objectContent;

    public BosObject(String bucketName, String key, InputStream objectContent) {
        this.bucketName = bucketName;
        this.key = key;
        this.objectContent = objectContent;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    /** The object's bytes; the reader closes the stream. */
    public InputStream getObjectContent() {
        return objectContent;
    }
}
