/*
 * Decides whether a crash at a given time should be recorded; two flag checks settle it first,
 * then a timing test.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.crash;

import com.apm.insight.d_2;
import com.apm.insight.o.j;
import com.apm.insight.runtime.a.b;

/**
 * 启动闪退的判定
 */
public class LaunchCrashChecker {

    public static boolean shouldRecordCrash(long crashTime) {
        if (j.e(2)) {
            return true;
        }

        if (j.e(1024)) {
            return false;
        }

        // Rejects when the stored time is set (not -1) and the crash falls later than the
        // launch-crash interval after it, or when both other checks hold.
        return !(b.t() != -1
                        && (crashTime - b.t() > d_2.B().getLaunchCrashInterval())
                || d_2.G() && d_2.I() == 0);
    }
}
