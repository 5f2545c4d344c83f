/*
 * Handles the refuse button of a ConsentSubscriber's dialog. It stores that the dialog was shown,
 * clears the agreed and collection-enabled flags so isConsentGranted then reads false, and ends
 * the stream with false.
 */
package com.lordavia.userdatacollection.core.impl;

import android.content.DialogInterface;

import com.bytedance.sdk.commonsdk.biz.proguard.consent.PreferenceStore;

import io.reactivex.ObservableEmitter;

class RefuseClickListener implements DialogInterface.OnClickListener {
    final ObservableEmitter emitter;
    final ConsentSubscriber subscriber;

    RefuseClickListener(ConsentSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceStore prefs = subscriber.collection.getPrefs(subscriber.activity);
        prefs.putBoolean(DefaultUserDataCollection.KEY_COMPLIANCE_HAS_SHOWN, true);
        prefs.putBoolean(DefaultUserDataCollection.KEY_USER_HAS_AGREED, false);
        prefs.putBoolean(DefaultUserDataCollection.KEY_COLLECTION_ENABLED, false);
        emitter.onNext(false);
        emitter.onComplete();
    }
}
