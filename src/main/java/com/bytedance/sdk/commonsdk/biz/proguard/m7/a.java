package com.bytedance.sdk.commonsdk.biz.proguard.m7;

/**
 * Result listener of a share: the platform shared to on success, a cancel, or an error.
 */
public interface a {
    void a(String platform);

    void onCancel();

    void onError(String error);
}
