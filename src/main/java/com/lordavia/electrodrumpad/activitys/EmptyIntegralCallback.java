/*
 * Points callback given to IntegralUtils.requestIntegral after a save; both methods ignore their
 * arguments, so the outcome of the points request is never acted on.
 */
package com.lordavia.electrodrumpad.activitys;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.g;
import com.lordavia.electrodrumpad.entity.ConversionIntegrl;

class EmptyIntegralCallback implements g {
    final RecordSaveCallback recordSaveCallback;

    EmptyIntegralCallback(RecordSaveCallback recordSaveCallback) {
        this.recordSaveCallback = recordSaveCallback;
    }

    @Override
    public void a(ConversionIntegrl conversionIntegrl) {
    }

    @Override
    public void onError(Throwable t) {
    }
}
