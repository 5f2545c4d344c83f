/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * one metric: a name and a value.
 */
package com.unity3d.services.core.request.metrics;

public class Metric {
    private final String name;
    private final Object value;

    public Metric(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
