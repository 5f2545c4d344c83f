package com.bytedance.sdk.commonsdk.biz.proguard.h6;

import com.lordavia.electrodrumpad.entity.ConversionIntegrl;

/**
 * Result callback of a points (integral) request: the points data on success, or the error.
 */
public interface g {
    void a(ConversionIntegrl conversionIntegrl);

    void onError(Throwable e);
}
