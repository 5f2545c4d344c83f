package com.lordavia.electrodrumpad.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bytedance.sdk.commonsdk.biz.proguard.m7.a;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.utils.ShareUtils;

/**
 * Bottom popup for sharing a file (or, for {@link ShareUtils.ShareType#APP}, the app's store
 * link) through the platform share sheet. The listener hears the channel once the sheet opens,
 * an error when it cannot open, and a cancel.
 */
public class SharePopup extends PopupWindow implements View.OnClickListener {
    private final Activity activity;
    private final String filePath;
    private final a shareListener;
    private final ShareUtils.ShareType shareType;
    private final WindowManager.LayoutParams layoutParams;

    /**
     * @param filePath      the file to share; null for the APP type
     * @param shareListener may be null
     */
    public SharePopup(Activity activity, String filePath, a shareListener, ShareUtils.ShareType shareType) {
        super(View.inflate(activity, R.layout.pop_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        this.filePath = filePath;
        this.shareListener = shareListener;
        this.shareType = shareType;
        setFocusable(true);
        setOutsideTouchable(true);
        layoutParams = activity.getWindow().getAttributes();
        getContentView().findViewById(R.id.share_system).setOnClickListener(this);
        getContentView().findViewById(R.id.share_cancel).setOnClickListener(this);
        // Restores the window alpha on dismiss even when the caller sets no listener.
        setOnDismissListener(null);
    }

    /**
     * Shows the popup at the bottom of the window.
     */
    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the popup and dims the window behind it until it is dismissed.
     */
    public void showDimmed() {
        layoutParams.alpha = 0.5f;
        activity.getWindow().setAttributes(layoutParams);
        show();
    }

    @Override
    public void setOnDismissListener(final OnDismissListener listener) {
        // The window's alpha is restored before the caller's listener runs.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                layoutParams.alpha = 1.0f;
                activity.getWindow().setAttributes(layoutParams);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_system) {
            dismiss();
            String text = activity.getString(R.string.share_content,
                    com.bytedance.sdk.commonsdk.biz.proguard.market.MarketUtils.getStoreUrl());
            boolean opened = ShareUtils.share(activity, ShareUtils.ShareChannel.OTHER, shareType, text,
                    shareType == ShareUtils.ShareType.APP ? null : filePath);
            if (shareListener != null) {
                if (opened) {
                    shareListener.a(ShareUtils.ShareChannel.OTHER.name());
                } else {
                    shareListener.onError(ShareUtils.ShareChannel.OTHER.name());
                }
            }
        } else if (v.getId() == R.id.share_cancel) {
            dismiss();
            if (shareListener != null) {
                shareListener.onCancel();
            }
        }
    }
}
