/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * the rules of flattening JSON: the top keys to include, the keys whose value replaces their
 * object, and the keys to skip.
 */
package com.unity3d.services.core.misc;

import java.util.List;

public class c {
    final List<String> includeList;
    final List<String> reduceKeys;
    final List<String> skipKeys;

    public c(List<String> includeList, List<String> reduceKeys, List<String> skipKeys) {
        this.includeList = includeList;
        this.reduceKeys = reduceKeys;
        this.skipKeys = skipKeys;
    }
}
