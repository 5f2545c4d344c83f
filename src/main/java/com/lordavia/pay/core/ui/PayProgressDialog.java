/*
 * A Dialog that shows pay_progress_layout, using the default_dialog theme unless another theme is
 * passed to the second constructor.
 */
package com.lordavia.pay.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.pay.core.R;

public class PayProgressDialog extends Dialog {
    private boolean cancelable = true;

    private LinearLayout container;
    private TextView messageView;

    public PayProgressDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public PayProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.pay_progress_layout);
        // The lookup must follow setContentView, because findViewById searches the content set
        // there.
        messageView = findViewById(R.id.message);
    }
}
