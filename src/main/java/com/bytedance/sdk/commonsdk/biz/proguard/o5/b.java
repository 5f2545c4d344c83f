package com.bytedance.sdk.commonsdk.biz.proguard.o5;

import android.app.Application;

import com.bytedance.sdk.commonsdk.biz.proguard.config.AppBuildConfig;
import com.lordavia.ad.AdProxy;
import com.lordavia.ad.ttcontent.TtContentInfo;
import com.lordavia.ad.ttcontent.TtContentSdk;
import com.lordavia.electrodrumpad.R;

/**
 * Start-up of the short-drama content SDK.
 */
public final class b {
    private b() {
    }

    /**
     * Makes the content SDK the delegate of AdProxy, hands it the app's identity and starts it.
     */
    public static void a(Application application) {
        TtContentSdk sdk = new TtContentSdk();
        AdProxy.getInstance().setDelegate(sdk);
        AdProxy.getInstance().v(application, new TtContentInfo.TtContentInfoBuilder(TtContentSdk.APP_ID)
                .setAppName(application.getString(R.string.app_name))
                .setChannel(AppBuildConfig.FLAVOR_MI)
                .setVersionCode(AppBuildConfig.VERSION_CODE)
                .setVersionName(AppBuildConfig.VERSION_NAME)
                .build());
        AdProxy.getInstance().g(false);
    }
}
