/*
 * Wraps the builder itself rather than copying its values, so the getters read the builder's
 * fields. Changing the builder after build() therefore also changes every config already built
 * from it. The mode defaults to STRATEGY_DEFAULT (2) and the timeout to 5000.
 */
package com.lordavia.ad.base;

public class AdLoadConfig {
    public static final int STRATEGY_FIRST = 1; //策略
    public static final int STRATEGY_DEFAULT = 2;

    private AdLoadConfigBuilder settings;
    public AdLoadConfig(AdLoadConfigBuilder settings) {
        this.settings = settings;
    }

    public long getTimeout() {
        return settings.timeout;
    }

    public int getMode() {
        return settings.mode;
    }

    public static class AdLoadConfigBuilder {
        private long timeout = DEFAULT_TIMEOUT;
        private int mode = AdLoadConfig.STRATEGY_DEFAULT;

        private static final long MIN_TIMEOUT = 1000;
        private static final long DEFAULT_TIMEOUT = 5 * 1000;

        public AdLoadConfigBuilder() {

        }

        /**
         * Values below MIN_TIMEOUT are ignored, not clamped. setTimeout(500) keeps the previous
         * value (5000 if none was set), while setTimeout(1000) takes effect.
         */
        public AdLoadConfigBuilder setTimeout(long timeout) {
            if(timeout >= MIN_TIMEOUT) {
                this.timeout = timeout;
            }
            return this;
        }

        public AdLoadConfigBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public AdLoadConfig build() {
            return new AdLoadConfig(this);
        }

    }
}
