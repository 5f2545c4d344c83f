package com.huawei.hms.ml.scan;

/**
 * Stand-in for HMS Scan Kit's HmsScanBase (com.huawei.hms:scan, not served by Maven Central): the
 * code-type constants and the decoded text of one scan. Only the members the app calls.
 */
public class HmsScanBase {
    /** Any supported code type. */
    public static final int ALL_SCAN_TYPE = 0;
    /** QR codes. */
    public static final int QRCODE_SCAN_TYPE = 1;
    /** Data Matrix codes. */
    public static final int DATAMATRIX_SCAN_TYPE = 4;

    protected String originalValue;

    public HmsScanBase(String originalValue) {
        this.originalValue = originalValue;
    }

    /**
     * The text the code holds, unchanged.
     */
    public String getOriginalValue() {
        return originalValue;
    }
}
