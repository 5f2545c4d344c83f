/*
 * Receives an integer progress value and a completion signal. The five stage codes 0 to 4 are
 * plain int constants that neither method takes.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.progress;

public interface ProgressListener {
    static final int STAGE_INIT = 0;
    static final int STAGE_RUNNING = 1;
    static final int STAGE_PAUSED = 2;
    static final int STAGE_COMPLETE = 3;
    static final int STAGE_FAILED = 4;

    void setProgress(int progress);
    void onSuccess();
}
