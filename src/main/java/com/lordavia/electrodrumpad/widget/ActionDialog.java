/*
 * Shows a dialog with share, rename and delete actions for one list entry. Each button passes the
 * stored position to the OptionListener, if one is set, and then closes the dialog. Share and
 * rename use their own anonymous click listeners, while delete goes through the dialog's onClick.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.lordavia.electrodrumpad.R;

/**
 * 文件操作对话框：分享、重命名、删除
 */

public class ActionDialog extends Dialog implements View.OnClickListener {
    /**
     * The index is handed back to the listener unchanged, so the caller decides which entry it
     * refers to.
     */
    private final int position;
    private final OptionListener listener;
    private Activity activity;
    private com.bytedance.sdk.commonsdk.biz.proguard.m7.a item;

    public ActionDialog(Activity activity, int position, OptionListener listener, com.bytedance.sdk.commonsdk.biz.proguard.m7.a item) {
        super(activity, R.style.default_dialog);
        // The content view must be set before initIdeas runs, because findViewById looks up the
        // buttons in this layout.
        setContentView(R.layout.reansribe);
        this.activity = activity;
        this.position = position;
        this.listener = listener;
        this.item = item;
        initIdeas();
    }

    private void initIdeas() {
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onShare(position);
                // The dialog is dismissed even when no listener is set, so a tap always closes it.
                ActionDialog.this.dismiss();
            }
        });
        findViewById(R.id.rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onRename(position);
                ActionDialog.this.dismiss();
            }
        });
        findViewById(R.id.delete).setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        // Only the delete id is handled here; any other view routed to this method does nothing.
        switch (v.getId()) {
            case R.id.delete:
                if (listener != null)
                    listener.onDelete(position);
                ActionDialog.this.dismiss();
                break;
        }
    }

    public interface OptionListener {
        void onShare(int position);
        void onRename(int position);
        void onDelete(int position);
    }
}
