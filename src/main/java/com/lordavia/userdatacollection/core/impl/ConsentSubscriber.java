package com.lordavia.userdatacollection.core.impl;

import android.app.Activity;

import com.lordavia.userdatacollection.core.R;
import com.lordavia.userdatacollection.core.widget.WebComplianceDialog;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * Emits the user's answer to the compliance dialog once, then completes. The click listeners store
 * the answer.
 */
class ConsentSubscriber implements ObservableOnSubscribe<Boolean> {

    final boolean requestPermissions;

    final DefaultUserDataCollection collection;
    final Activity activity;
    final boolean forceShow;
    final List list;

    ConsentSubscriber(DefaultUserDataCollection collection, Activity activity, boolean forceShow, List list, boolean requestPermissions) {
        this.collection = collection;
        this.activity = activity;
        this.forceShow = forceShow;
        this.list = list;
        this.requestPermissions = requestPermissions;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        boolean enabled = collection.getPrefs(activity).getBoolean(DefaultUserDataCollection.KEY_USER_HAS_AGREED, false);
              // The stored answer is reused when the dialog was shown before and either the user
              // agreed or forceShow is off. Example: shown, not agreed and forceShow on means the
              // dialog appears again.
              if (collection.getPrefs(activity).getBoolean(DefaultUserDataCollection.KEY_COMPLIANCE_HAS_SHOWN) && (enabled || !forceShow)) {
            emitter.onNext(enabled);
            emitter.onComplete();
            return;
        }



        String content	=  collection.buildComplianceText(activity, list);
        // If the dialog cannot be shown, the exception is printed and nothing is emitted.
        try {
              new WebComplianceDialog.Builder(activity)
                      .setCancelable(false)
                      .setContent(content)
                      .setNegativeButton(R.string.udc_label_cancel, new RefuseClickListener(this, emitter))
                      .setPositiveButton(R.string.udc_label_confirm, new AgreeClickListener(this, emitter))
                      .show();
    } catch (Exception e) {
        e.printStackTrace();
    }
    }
}
