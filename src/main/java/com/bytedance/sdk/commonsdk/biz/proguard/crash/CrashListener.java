/*
 * Declares a crash callback: one method picks throwables to ignore, the other receives a dumped
 * crash's time, thread, data and log details.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.crash;

import java.io.File;

public interface CrashListener {

    boolean shouldIgnore(Throwable th);

    void onCrashDumped(
            long crashTime,
            Thread thread,
            Throwable th,
            String storeJson,
            File logCacheDir,
            String logVersion,
            boolean isUploaded);

}
