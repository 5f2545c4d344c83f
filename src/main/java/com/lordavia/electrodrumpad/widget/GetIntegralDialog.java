/*
 * Shows a title, a points amount and a styled message, and closes when the back view is tapped.
 * The constructor inflates the layout, binds the three text views and then fills them, so
 * bindViews must run before populate.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.lordavia.electrodrumpad.R;

public class GetIntegralDialog extends Dialog{
    private String title;
    private int integral;
    private Context context;
    private Spanned message;

    private TextView title_view;
    private TextView integral_view;
    private TextView get_integral_view;
    public GetIntegralDialog(Context context, String title, int integral, Spanned message) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_get_integral);
        this.title = title;
        this.integral = integral;
        this.message = message;
        this.context = context;
        bindViews();
        populate();
    }

    private void populate() {
        title_view.setText(title);
        // Adding the empty string makes setText treat the number as text rather than as a string
        // resource id.
        integral_view.setText("" + integral);
        get_integral_view.setText(message);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void bindViews() {
        title_view = findViewById(R.id.title);
        integral_view = findViewById(R.id.integral);
        get_integral_view = findViewById(R.id.get_integral);
    }
}
