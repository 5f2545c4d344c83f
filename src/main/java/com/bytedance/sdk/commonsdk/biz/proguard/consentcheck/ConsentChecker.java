package com.bytedance.sdk.commonsdk.biz.proguard.consentcheck;

import android.app.Activity;

/**
 * Checks and requests the user's consent to personalised ads.
 */
public interface ConsentChecker {
    /** Reads the current consent information and reports it to the callback. */
    void check(Activity activity, ConsentCallback callback);

    /** Whether the user must still be asked for consent. */
    boolean needsConsent();

    /** Checks the consent and asks the user when needed. */
    void checkAndRequest(Activity activity, ConsentCallback callback);

    /** Stores the consent the user chose in consentManager and reports the result. */
    void checkWithData(Activity activity, com.lordavia.userdatacollection.core.consent.ConsentManager consentManager, ConsentCallback callback);
}
