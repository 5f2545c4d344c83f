/*
 * Puts a replaceable consent checker behind a process-wide singleton and adds a once-per-24-hours
 * throttle to checkAndRequest. The other calls only reach a checker after setCheckerProvider has
 * set one. Until then, check reports failure, needsConsent answers true and checkWithData does
 * nothing. The throttle keeps its last-run time in the shared preferences named PREFS_NAME.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.consent;

import android.app.Activity;

import com.bytedance.sdk.commonsdk.biz.proguard.consentcheck.ConsentCallback;
import com.bytedance.sdk.commonsdk.biz.proguard.consentcheck.ConsentChecker;
import com.bytedance.sdk.commonsdk.biz.proguard.consentcheck.ConsentCheckerProvider;
import com.lordavia.userdatacollection.core.impl.SharedPreferenceStore;

public class ConsentManager implements ConsentChecker {
    private static ConsentManager instance;
    private ConsentChecker checker;
    public static final String PREFS_NAME = "consent_default_prefers";
    private String lastCheckKey = "PREFER_KEY_LAST_CHECK_TIME";
    private ConsentManager() {
    }

    public static synchronized ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    @Override
    public void check(Activity activity, ConsentCallback callback) {
        if (checker != null) {
            checker.check(activity, callback);
        } else {
            callback.onFail("not set ConsentChecker");
        }
    }

    @Override
    public boolean needsConsent() {
        if (checker != null) {
            return checker.needsConsent();
        }
        return true;
    }

    @Override
    public void checkAndRequest(Activity activity, ConsentCallback callback) {
        // Skips the throttle when the checker reports that no consent is needed.
        if (!needsConsent()&&checker!=null) {
            checker.checkAndRequest(activity, callback);
            return;
        }

        // 在PREFS_NAME中保存上次检查时间
        SharedPreferenceStore preference=new SharedPreferenceStore(activity,PREFS_NAME);
        long lastCheckTime=preference.getLong(lastCheckKey,0);
        long needCheck=System.currentTimeMillis()-lastCheckTime;
        // 24 hours
        if (lastCheckTime==0||needCheck>24*60*60*1000) {
            // The time is stored before delegating, so a check that fails or never finishes is
            // still not repeated within the next 24 hours.
            preference.putLong(lastCheckKey,System.currentTimeMillis());
            if (checker!=null) {
                checker.checkAndRequest(activity, callback);
                return;
            }
        }

        // Reached inside the 24-hour window or when no checker is set. The callback receives
        // success with null data, and a null callback is skipped.
        if (callback!=null){
            callback.onSuccess(null);
        }
    }

    @Override
    public void checkWithData(Activity activity, com.lordavia.userdatacollection.core.consent.ConsentManager consentManager, ConsentCallback callback) {
        if (checker!=null){
            checker.checkWithData(activity, consentManager, callback);
        }
    }

    public synchronized void setCheckerProvider(ConsentCheckerProvider provider) {
        // A null provider leaves the current checker unchanged.
        if (provider != null) {
            checker = provider.getChecker();
        }
    }
}
