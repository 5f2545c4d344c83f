package com.lordavia.thirdparty.huawei;

import android.app.Application;
import android.content.pm.PackageManager;

import com.lordavia.minionscore.utils.Logger;

/**
 * Huawei Mobile Services of the app (account sign-in). init notes whether HMS Core is on the
 * device; without it Huawei sign-in is unavailable.
 */
public class HuaweiServices {
    private static final String HMS_PACKAGE = "com.huawei.hwid";
    private static HuaweiServices instance;
    private boolean available;

    public static synchronized HuaweiServices getInstance() {
        if (instance == null) {
            instance = new HuaweiServices();
        }
        return instance;
    }

    public void init(Application application) {
        try {
            application.getPackageManager().getPackageInfo(HMS_PACKAGE, 0);
            available = true;
        } catch (PackageManager.NameNotFoundException e) {
            available = false;
        }
        Logger.debug("HuaweiServices init, HMS available: " + available);
    }

    public boolean isAvailable() {
        return available;
    }
}
