package com.bytedance.sdk.commonsdk.biz.proguard.consentcheck;

/**
 * Supplies the ConsentChecker that the consent manager delegates to.
 */
public interface ConsentCheckerProvider {
    ConsentChecker getChecker();
}
