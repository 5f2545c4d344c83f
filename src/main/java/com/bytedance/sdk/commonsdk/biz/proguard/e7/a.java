package com.bytedance.sdk.commonsdk.biz.proguard.e7;

/**
 * Store details of one product (SKU), as listed by the store channel.
 */
public class a {
}
