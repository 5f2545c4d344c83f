/*
 * The Builder only collects the message and the two listeners. It creates the dialog in show(), so
 * each show() call builds and shows a new RationaleDialog from the current settings.
 */
package com.lordavia.userdatacollection.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Tells the user why the app needs the permissions it is about to request: the rationale message
 * with "cancel" and "OK"; the listeners get the user's answer. It cannot be cancelled otherwise.
 */
public class RationaleDialog extends AlertDialog {

    protected RationaleDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Activity activity;
        private CharSequence message;
        /**
         * A null listener still shows its button; pressing that button only dismisses the dialog.
         */
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public RationaleDialog show() {
            RationaleDialog dialog = new RationaleDialog(activity);
            // Back presses and taps outside cannot close it, so the dialog ends only through one
            // of the two buttons and their listeners hear the answer.
            dialog.setCancelable(false);
            dialog.setMessage(message);
            // The button labels come from the platform's own strings, so they follow the device
            // language without app resources.
            dialog.setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), negativeListener);
            dialog.setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), positiveListener);
            dialog.show();
            return dialog;
        }
    }
}
