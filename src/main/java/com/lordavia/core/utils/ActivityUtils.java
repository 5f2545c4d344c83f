package com.lordavia.core.utils;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.sdk.commonsdk.biz.proguard.market.MarketUtils;
import com.lordavia.core.R;
import com.lordavia.core.component.AdBaseActivity;

import java.lang.ref.WeakReference;

/**
 * Activity helpers of the ad core.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * Shows the rate-the-app dialog over the activity if it is still alive; "rate now" opens the
     * store through MarketUtils.rateApp, which also stores that the user has rated.
     */
    public static void showRateDialog(WeakReference<AdBaseActivity> activityRef) {
        final AdBaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dlg_rate_notification)
                .setPositiveButton(R.string.goto_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MarketUtils.rateApp(activity);
                    }
                })
                .setNegativeButton(R.string.no_thanks, null)
                .show();
    }
}
