/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * the storage manager, with one private and one public storage.
 */
package com.unity3d.services.core.device;

import java.util.EnumMap;
import java.util.Map;

public class h {
    private static final Map<a, e> STORAGES = new EnumMap<>(a.class);

    /**
     * The storage of the type, made on first use.
     */
    public static synchronized e a(a type) {
        e storage = STORAGES.get(type);
        if (storage == null) {
            storage = new e();
            STORAGES.put(type, storage);
        }
        return storage;
    }

    public enum a {
        PRIVATE, PUBLIC
    }
}
