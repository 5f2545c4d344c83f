package com.bytedance.sdk.commonsdk.biz.proguard.privacy;

/**
 * Tells whether the user asked for ads that are not based on behaviour.
 */
public interface NonBehavioralProvider {
    boolean getNonBehavioral();
}
