/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * the client's properties.
 */
package com.unity3d.services.core.properties;

public class a {
    private static String gameId;

    /**
     * The game id; null, as the SDK is never started here.
     */
    public static String j() {
        return gameId;
    }
}
