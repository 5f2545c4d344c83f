package com.bytedance.sdk.commonsdk.biz.proguard.consentcheck;

import com.lordavia.userdatacollection.core.consent.ConsentManager;

/**
 * Result of a consent (personalised ads) check: the consent information on success (null when
 * no check was needed), or an error message.
 */
public interface ConsentCallback {
    void onSuccess(ConsentManager consentInfo);

    void onFail(String errorMsg);
}
