/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx): how episodes are unlocked.
 */
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockMethod {
    METHOD_AD
}
