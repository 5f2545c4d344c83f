package com.lordavia.thirdparty.alipay;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Alipay login (OAuth through the Alipay app). This build carries no Alipay auth service, so the
 * login ends in the callback's error, naming whether Alipay is installed.
 */
public class AlipayLoginHelper {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public void login(Activity activity, String scheme, String appId, com.bytedance.sdk.commonsdk.biz.proguard.i7.a callback) {
        boolean installed;
        try {
            activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        callback.onError(installed ? "Alipay sign-in is not available for app " + appId : "Alipay is not installed");
    }
}
