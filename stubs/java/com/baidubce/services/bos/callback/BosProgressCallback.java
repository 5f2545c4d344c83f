package com.baidubce.services.bos.callback;

/**
 * Stand-in for BOS's progress callback (com.baidubce:bce-android-sdk, not served by Maven Central):
 * told the bytes transferred so far and the total while a request runs.
 */
public class BosProgressCallback<T> {

    public void onProgress(T request, long currentSize, long totalSize) {
    }
}
