/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * the device's properties.
 */
package com.unity3d.services.core.device;

import java.util.UUID;

public class b {
    private static String idfi;

    /**
     * The SDK's install id: made once per process here.
     */
    public static synchronized String i0() {
        if (idfi == null) {
            idfi = UUID.randomUUID().toString();
        }
        return idfi;
    }
}
