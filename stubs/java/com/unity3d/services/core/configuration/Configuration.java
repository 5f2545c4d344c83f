/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * the SDK's configuration.
 */
package com.unity3d.services.core.configuration;

public class Configuration {
}
