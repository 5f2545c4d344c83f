/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * the sender of metrics. The stand-in sends nothing: it logs each metric.
 */
package com.unity3d.services.core.request.metrics;

import android.util.Log;

public class g {
    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }

    public void sendMetric(Metric metric) {
        if (metric != null) {
            Log.d("UnityAds", "metric " + metric.getName() + "=" + metric.getValue());
        }
    }
}
