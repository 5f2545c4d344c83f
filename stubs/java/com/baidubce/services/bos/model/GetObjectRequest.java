package com.baidubce.services.bos.model;

import com.baidubce.services.bos.callback.BosProgressCallback;

/**
 * Stand-in for BOS's GetObjectRequest (com.baidubce:bce-android-sdk, not served by Maven Central):
 * the bucket and key of the object to get, and the callback told the download's progress.
 */
public class GetObjectRequest {
    private final String bucketName;
    private final String key;
    private BosProgressCallback<GetObjectRequest> progressCallback;

    public GetObjectRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public void setProgressCallback(BosProgressCallback<GetObjectRequest> progressCallback) {
        this.progressCallback = progressCallback;
    }

    public GetObjectRequest withProgressCallback(BosProgressCallback<GetObjectRequest> progressCallback) {
        this.progressCallback = progressCallback;
        return this;
    }

    public BosProgressCallback<GetObjectRequest> getProgressCallback() {
        return progressCallback;
    }
}
