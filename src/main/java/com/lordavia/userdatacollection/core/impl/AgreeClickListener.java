/*
 * Handles the agree button of a ConsentSubscriber's dialog. It stores that the dialog was shown,
 * that the user agreed and that collection is on, then ends the stream with true, either at once
 * or, when permissions were requested, after the permission check reports back through
 * ConsentResultCallback.
 */
package com.lordavia.userdatacollection.core.impl;

import android.content.DialogInterface;

import com.bytedance.sdk.commonsdk.biz.proguard.consent.ConsentManager;
import com.bytedance.sdk.commonsdk.biz.proguard.consent.PreferenceStore;

import io.reactivex.ObservableEmitter;

class AgreeClickListener implements DialogInterface.OnClickListener {
    final ConsentSubscriber subscriber;


    final ObservableEmitter emitter;

    AgreeClickListener(ConsentSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceStore prefs = subscriber.collection.getPrefs(subscriber.activity);
        prefs.putBoolean(DefaultUserDataCollection.KEY_COMPLIANCE_HAS_SHOWN, true);
        prefs.putBoolean(DefaultUserDataCollection.KEY_USER_HAS_AGREED, true);
        prefs.putBoolean(DefaultUserDataCollection.KEY_COLLECTION_ENABLED, true);
        // When permissions are requested, ConsentResultCallback ends the emitter, so it is not
        // completed here as well.
        if(subscriber.requestPermissions) {
            ConsentManager.getInstance().checkAndRequest(subscriber.activity, new ConsentResultCallback(this));
        }else {
            emitter.onNext(true);
            emitter.onComplete();
        }
    }
}
