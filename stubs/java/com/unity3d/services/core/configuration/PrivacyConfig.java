/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * what the user allows the SDK to send. The stand-in allows no personal data.
 */
package com.unity3d.services.core.configuration;

public class PrivacyConfig {
    public boolean allowedToSendPii() {
        return false;
    }
}
