package com.lordavia.thirdparty.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lordavia.minionscore.utils.Logger;

/**
 * QQ login. It needs the QQ app, whose sign-in service this build does not carry, so the login
 * ends in the callback's error, naming whether QQ is installed.
 */
public class QQLoginHelper {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;
    private final Context context;

    public QQLoginHelper(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public void login(Activity activity, com.bytedance.sdk.commonsdk.biz.proguard.l7.a callback) {
        if (!isInstalled(context, QQ_PACKAGE)) {
            callback.onError("QQ is not installed");
        } else {
            callback.onError("QQ sign-in is not available for app " + appId);
        }
    }

    /**
     * Results of the QQ sign-in screen; without it none belong to this helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("QQLoginHelper onActivityResult " + requestCode + " " + resultCode);
    }

    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
