package com.lordavia.userdatacollection.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

/**
 * First-run privacy dialog: the HTML compliance text (welcome, agreement notes and the permission
 * list), with links that can be followed, and the refuse and agree buttons.
 */
public class WebComplianceDialog extends AlertDialog {

    protected WebComplianceDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Activity activity;
        private final WebComplianceDialog dialog;

        public Builder(Activity activity) {
            this.activity = activity;
            this.dialog = new WebComplianceDialog(activity);
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /**
         * The content is HTML.
         */
        public Builder setContent(String html) {
            dialog.setMessage(Html.fromHtml(html));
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

        public WebComplianceDialog show() {
            dialog.show();
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) {
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
            return dialog;
        }
    }
}
