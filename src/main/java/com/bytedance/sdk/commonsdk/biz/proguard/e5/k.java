package com.bytedance.sdk.commonsdk.biz.proguard.e5;

/**
 * State listener with empty defaults, so a screen overrides only what it needs.
 */
public abstract class k implements e.a {
    @Override
    public void a(boolean started) {
    }

    @Override
    public void b(boolean inited) {
    }

    @Override
    public void c(boolean ready) {
    }
}
