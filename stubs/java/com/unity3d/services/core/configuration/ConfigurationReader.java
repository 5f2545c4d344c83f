/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * reads the SDK's current configuration.
 */
package com.unity3d.services.core.configuration;

public class ConfigurationReader {
    public Configuration getCurrentConfiguration() {
        return new Configuration();
    }
}
