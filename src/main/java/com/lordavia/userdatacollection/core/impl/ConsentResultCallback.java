/*
 * Completes the agree listener's emitter once the permission check reports back. Success and
 * failure both emit true and then complete, so the consent stream's result does not depend on
 * whether permissions were granted.
 */
package com.lordavia.userdatacollection.core.impl;

import com.lordavia.userdatacollection.core.consent.ConsentManager;

import com.bytedance.sdk.commonsdk.biz.proguard.consentcheck.ConsentCallback;

class ConsentResultCallback implements ConsentCallback {
    final AgreeClickListener agreeListener;

    ConsentResultCallback(AgreeClickListener listener) {
        this.agreeListener = listener;
    }

    @Override
    public void onSuccess(ConsentManager consentInfo) {
        agreeListener.emitter.onNext(true);
        agreeListener.emitter.onComplete();
    }

    @Override
    public void onFail(String errMsg) {
        agreeListener.emitter.onNext(true);
        agreeListener.emitter.onComplete();
    }
}
