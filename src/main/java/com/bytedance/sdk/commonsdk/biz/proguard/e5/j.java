package com.bytedance.sdk.commonsdk.biz.proguard.e5;

/**
 * Base of the callbacks that a screen passes to load its ad slots.
 */
public abstract class j implements d.g {
}
