package com.bytedance.sdk.commonsdk.biz.proguard.e5;

/**
 * The whole contract of an ad/content SDK behind AdProxy.
 */
public interface g extends d, e {
}
