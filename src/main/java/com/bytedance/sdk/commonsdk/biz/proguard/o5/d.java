/*
 * Builds one settings Intent, choosing it by the platform version, and starts it from the given
 * activity.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.o5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens system settings pages.
 */
public final class d {
    private d() {
    }

    /** Opens the notification settings of this app (its details page before Android 8). */
    public static void b(Activity activity) {
        Intent intent;
        // ACTION_APP_NOTIFICATION_SETTINGS with EXTRA_APP_PACKAGE exists only from API 26 (O);
        // older systems get the app details page addressed by a "package:" Uri built from the
        // app's own package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
