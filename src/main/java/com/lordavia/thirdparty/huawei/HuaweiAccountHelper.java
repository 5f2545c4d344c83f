package com.lordavia.thirdparty.huawei;

import com.lordavia.minionscore.utils.Logger;

/**
 * The Huawei account of the app's sign-in, signed out with the app's logout.
 */
public class HuaweiAccountHelper {
    private static HuaweiAccountHelper instance;

    public static synchronized HuaweiAccountHelper getInstance() {
        if (instance == null) {
            instance = new HuaweiAccountHelper();
        }
        return instance;
    }

    /**
     * Without HMS Core no Huawei account is signed in, so there is nothing to sign out.
     */
    public void signOut() {
        Logger.debug("HuaweiAccountHelper signOut, HMS available: " + HuaweiServices.getInstance().isAvailable());
    }
}
