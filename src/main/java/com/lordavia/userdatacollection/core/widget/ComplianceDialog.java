package com.lordavia.userdatacollection.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

/**
 * Permission-compliance prompt: a title, an HTML message listing the permissions and why they are
 * needed, and two buttons.
 */
public class ComplianceDialog extends AlertDialog {

    protected ComplianceDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns the builder; show() builds and shows the dialog.
     */
    public static class Builder {
        private final Activity activity;
        private final ComplianceDialog dialog;

        public Builder(Activity activity) {
            this(activity, new ComplianceDialog(activity));
        }

        protected Builder(Activity activity, ComplianceDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        public Builder setTitle(@StringRes int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /**
         * The message is HTML (the permission labels are bold, lines end with br).
         */
        public Builder setMessage(String message) {
            dialog.setMessage(Html.fromHtml(message));
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, activity.getString(textId), listener);
            return this;
        }

        public Builder setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, activity.getString(textId), listener);
            return this;
        }

        public ComplianceDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
