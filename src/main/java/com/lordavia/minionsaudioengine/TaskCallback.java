/*
 * Reports a task's success, its integer progress and a failure message. onSuccess may throw any
 * Exception.
 */
package com.lordavia.minionsaudioengine;

public interface TaskCallback {
    void onSuccess() throws Exception;
    void onProgress(int progress);
    void onFailure(String message);
}
