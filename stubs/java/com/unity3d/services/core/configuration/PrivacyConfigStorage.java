/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * holds the privacy configuration.
 */
package com.unity3d.services.core.configuration;

public class PrivacyConfigStorage {
    private PrivacyConfig privacyConfig = new PrivacyConfig();

    public PrivacyConfig getPrivacyConfig() {
        return privacyConfig;
    }
}
