/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * the activity that hosts a full-screen ad. Nothing starts it here, as no ad is ever shown.
 */
package com.unity3d.services.ads.adunit;

import android.app.Activity;

public class AdUnitActivity extends Activity {
}
