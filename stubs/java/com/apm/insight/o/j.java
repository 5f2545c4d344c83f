package com.apm.insight.o;

/**
 * Stand-in for APM Insight's crash-switch holder (a vendor crash SDK that no registry serves): no
 * switch is set, so e(flag) is always false.
 */
public class j {
    public static boolean e(int flag) {
        return false;
    }
}
