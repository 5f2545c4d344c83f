package com.lordavia.thirdparty.huawei;

import android.app.Activity;

/**
 * Huawei ID sign-in. Without HMS Core (see HuaweiServices) no account is signed in, so the
 * callback gets onLoginFail.
 */
public class HuaweiLoginHelper {
    private static HuaweiLoginHelper instance;

    public static synchronized HuaweiLoginHelper getInstance() {
        if (instance == null) {
            instance = new HuaweiLoginHelper();
        }
        return instance;
    }

    public void signIn(Activity activity, LoginCallback callback) {
        if (!HuaweiServices.getInstance().isAvailable()) {
            callback.onLoginFail("HMS Core is not installed");
        } else {
            callback.onLoginFail("Huawei sign-in is not available");
        }
    }

    /**
     * Result of a sign-in: the authorization code, or the reason of the failure.
     */
    public interface LoginCallback {
        void onLoginSuccess(String code);

        void onLoginFail(String result);
    }
}
