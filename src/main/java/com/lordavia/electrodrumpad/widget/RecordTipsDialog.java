package com.lordavia.electrodrumpad.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lordavia.electrodrumpad.R;

/**
 * Help dialog that tells how a recording earns points. The title is set by the caller; the close
 * view dismisses it.
 */
public class RecordTipsDialog extends Dialog {
    private TextView titleView;

    public RecordTipsDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_record_tips);
        titleView = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The dialog has no window title, so the text goes to the layout's title view.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }
}
