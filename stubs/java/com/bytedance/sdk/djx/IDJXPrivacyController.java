/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx): what the app lets it collect.
 */
package com.bytedance.sdk.djx;

public abstract class IDJXPrivacyController {
    public boolean isOnlyICPNumber() {
        return false;
    }
}
