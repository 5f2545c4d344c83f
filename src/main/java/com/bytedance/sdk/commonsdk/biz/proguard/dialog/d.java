package com.bytedance.sdk.commonsdk.biz.proguard.dialog;

/**
 * Created by the QR-scan screen when it opens; it holds no state and has nothing to do on its own.
 */
public class d {
    public d() {
    }
}
