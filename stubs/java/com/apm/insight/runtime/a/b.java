package com.apm.insight.runtime.a;

/**
 * Stand-in for APM Insight's launch-time holder (a vendor crash SDK that no registry serves): the
 * launch time is not tracked, so t() answers -1 (unknown).
 */
public class b {
    public static long t() {
        return -1L;
    }
}
