package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * Stand-in for HMS Scan Kit's ScanUtil (com.huawei.hms:scan, not served by Maven Central): starts
 * the stand-in scanner, {@link ScanKitActivity}, which answers the request code with the code read
 * from a picked picture. Only the members the app calls.
 */
public class ScanUtil {
    /** Extra of the result intent that holds the {@link com.huawei.hms.ml.scan.HmsScan}. */
    public static final String RESULT = "SCAN_RESULT";

    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(activity, ScanKitActivity.class);
        if (options != null) {
            intent.putExtra(ScanKitActivity.EXTRA_SCAN_TYPES, options.scanTypes);
        }
        activity.startActivityForResult(intent, requestCode);
        return 0;
    }
}
