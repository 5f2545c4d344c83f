package com.lordavia.common;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.commonsdk.biz.proguard.consent.PreferenceStore;
import com.bytedance.sdk.commonsdk.biz.proguard.consentcheck.ConsentCallback;
import com.bytedance.sdk.commonsdk.biz.proguard.consentcheck.ConsentChecker;
import com.bytedance.sdk.commonsdk.biz.proguard.consentcheck.ConsentCheckerProvider;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.userdatacollection.core.consent.ConsentManager;
import com.lordavia.userdatacollection.core.impl.SharedPreferenceStore;

/**
 * Consent configuration of the app for personalised ads. The user's choice is kept in the
 * "consent_default_prefers" file. Asking is required only in the overseas builds; this domestic
 * build reports "not required", so the settings hide the personalised-ads switch.
 */
public class ConsentConfig implements ConsentCheckerProvider {
    private static final String PREFS_NAME = "consent_default_prefers";
    private static final String KEY_CONSENT_STATUS = "PREFER_KEY_CONSENT_STATUS";

    private final Context context;

    public ConsentConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public ConsentChecker getChecker() {
        return new ConsentChecker() {
            @Override
            public void check(Activity activity, ConsentCallback callback) {
                callback.onSuccess(readConsent());
            }

            @Override
            public boolean needsConsent() {
                return isConsentRequired() && readStatus() == ConsentManager.ConsentStatus.UNKNOWN;
            }

            /**
             * No consent form is available in this build, so the stored answer is reported.
             */
            @Override
            public void checkAndRequest(Activity activity, ConsentCallback callback) {
                if (callback != null) {
                    callback.onSuccess(readConsent());
                }
            }

            /**
             * The user flipped the personalised-ads switch: the opposite of the status passed in is
             * stored and reported.
             */
            @Override
            public void checkWithData(Activity activity, ConsentManager consentManager, ConsentCallback callback) {
                ConsentManager.ConsentStatus status = consentManager != null
                        && consentManager.getConsentStatus() == ConsentManager.ConsentStatus.PERSONALIZED
                        ? ConsentManager.ConsentStatus.NON_PERSONALIZED : ConsentManager.ConsentStatus.PERSONALIZED;
                getPrefs().putString(KEY_CONSENT_STATUS, status.name());
                if (callback != null) {
                    callback.onSuccess(readConsent());
                }
            }
        };
    }

    private PreferenceStore getPrefs() {
        return new SharedPreferenceStore(context, PREFS_NAME);
    }

    private boolean isConsentRequired() {
        return MyApp.isOverseasChannel();
    }

    private ConsentManager.ConsentStatus readStatus() {
        String status = getPrefs().getString(KEY_CONSENT_STATUS, ConsentManager.ConsentStatus.UNKNOWN.name());
        try {
            return ConsentManager.ConsentStatus.valueOf(status);
        } catch (IllegalArgumentException e) {
            return ConsentManager.ConsentStatus.UNKNOWN;
        }
    }

    private ConsentManager readConsent() {
        return new ConsentManager(readStatus(), isConsentRequired());
    }
}
