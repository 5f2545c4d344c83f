package com.lordavia.userdatacollection.core.widget;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * First-run privacy dialog: the HTML compliance text (welcome, agreement notes and the permission
 * list), with links that can be followed, and the refuse and agree buttons.
 */
public class WebComplianceDialog extends ComplianceDialog {

    protected WebComplianceDialog(Context context) {
        super(context);
    }

    public static class Builder extends ComplianceDialog.Builder {

        public Builder(Activity activity) {
            super(activity, new WebComplianceDialog(activity));
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        /**
         * The content is HTML.
         */
        public Builder setContent(String html) {
            setMessage(html);
            return this;
        }

        @Override
        public ComplianceDialog show() {
            ComplianceDialog dialog = super.show();
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) {
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
            return dialog;
        }
    }
}
