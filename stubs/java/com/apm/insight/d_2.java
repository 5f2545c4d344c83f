package com.apm.insight;

/**
 * Stand-in for APM Insight's global state (a vendor crash SDK that no registry serves): the default
 * configuration, not started from a crash (G() false) and no crash count (I() 0).
 */
public class d_2 {
    private static final Config CONFIG = new Config();

    public static Config B() {
        return CONFIG;
    }

    public static boolean G() {
        return false;
    }

    public static int I() {
        return 0;
    }

    /**
     * Crash-reporting configuration.
     */
    public static class Config {
        /** Milliseconds after the launch within which a crash counts as a launch crash. */
        public long getLaunchCrashInterval() {
            return 8000L;
        }
    }
}
