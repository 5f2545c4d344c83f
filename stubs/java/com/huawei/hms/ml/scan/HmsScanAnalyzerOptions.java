package com.huawei.hms.ml.scan;

/**
 * Stand-in for HMS Scan Kit's HmsScanAnalyzerOptions (com.huawei.hms:scan, not served by Maven
 * Central): the code types a scan looks for. Only the members the app calls.
 */
public class HmsScanAnalyzerOptions {
    public final int[] scanTypes;

    private HmsScanAnalyzerOptions(int[] scanTypes) {
        this.scanTypes = scanTypes;
    }

    /**
     * Builds the options.
     */
    public static class Creator {
        private int[] scanTypes = new int[]{HmsScanBase.ALL_SCAN_TYPE};

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            scanTypes = new int[moreTypes.length + 1];
            scanTypes[0] = type;
            System.arraycopy(moreTypes, 0, scanTypes, 1, moreTypes.length);
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes);
        }
    }
}
