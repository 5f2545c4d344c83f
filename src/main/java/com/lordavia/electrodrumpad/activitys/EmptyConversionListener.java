package com.lordavia.electrodrumpad.activitys;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.g;
import com.lordavia.electrodrumpad.entity.ConversionIntegrl;

/**
 * Ignores the result of the integral request made after saving a recording.
 */
class EmptyConversionListener implements g {
    final SaveResultHandler resultHandler;

    EmptyConversionListener(SaveResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Both the result and any error of the integral request are ignored, because the save has
     * already been handled when the request is sent.
     */
    @Override
    public void a(ConversionIntegrl result) {
    }

    @Override
    public void onError(Throwable throwable) {
    }
}
