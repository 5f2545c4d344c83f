package com.lordavia.userdatacollection.core.consent;

/**
 * The user's answer to personalised ads, as a consent check reports it: the status and whether the
 * user has to be asked at all (only where the law requires it).
 */
public class ConsentManager {

    /**
     * The user's choice; UNKNOWN until the user has chosen.
     */
    public enum ConsentStatus {
        UNKNOWN, NON_PERSONALIZED, PERSONALIZED
    }

    private final ConsentStatus consentStatus;
    private final boolean consentRequired;

    public ConsentManager(ConsentStatus consentStatus, boolean consentRequired) {
        this.consentStatus = consentStatus;
        this.consentRequired = consentRequired;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    /**
     * Whether the user must be asked, so the settings show the personalised-ads switch.
     */
    public boolean isConsentRequired() {
        return consentRequired;
    }
}
