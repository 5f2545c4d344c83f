/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx): its start configuration.
 */
package com.bytedance.sdk.djx;

public class DJXSdkConfig {
    private boolean debug;
    private IDJXPrivacyController privacyController;

    public void setPrivacyController(IDJXPrivacyController privacyController) {
        this.privacyController = privacyController;
    }

    public static class Builder {
        private final DJXSdkConfig config = new DJXSdkConfig();

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public DJXSdkConfig build() {
            return config;
        }
    }
}
