/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * the SDK's own properties.
 */
package com.unity3d.services.core.properties;

public class c {
    /**
     * Version code of the SDK.
     */
    public static int C() {
        return 0;
    }

    /**
     * Version name of the SDK.
     */
    public static String D() {
        return "stand-in";
    }
}
