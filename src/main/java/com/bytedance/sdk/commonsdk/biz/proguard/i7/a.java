package com.bytedance.sdk.commonsdk.biz.proguard.i7;

/**
 * Result of an Alipay login: the authorised user id (empty or "null" when the user cancelled),
 * or an error message.
 */
public interface a {
    void a(String userId);

    void onError(String error);
}
