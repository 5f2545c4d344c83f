/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * the kinds of start request.
 */
package com.unity3d.services.core.configuration;

public enum InitRequestType {
    PRIVACY, TOKEN
}
