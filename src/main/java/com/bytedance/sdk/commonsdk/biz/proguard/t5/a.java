package com.bytedance.sdk.commonsdk.biz.proguard.t5;

/**
 * Listener of the permission dialog: f() when the user chooses to set the permissions, g() when
 * the user cancels.
 */
public interface a {
    void f();

    void g();
}
