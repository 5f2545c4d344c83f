/*
 * Shows a bottom popup that lets the user take a photo or pick one from the album, and reports the
 * choice through PhotoSourceListener. Like the gender popup, show() dims the activity window to
 * alpha 0.3, and the dismiss listener restores 1.0 on the shared LayoutParams. Cancel closes the
 * popup without calling the listener. The listener is assigned after the private constructor has
 * finished wiring the buttons.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lordavia.electrodrumpad.R;

public class PhotoPopupWindow extends PopupWindow implements View.OnClickListener{
    private Activity activity;
    private WindowManager.LayoutParams layoutParams;
    private PhotoSourceListener listener;

    public PhotoPopupWindow(Activity activity, PhotoSourceListener l) {
        this(View.inflate(activity, R.layout.upload_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, activity);
        // The listener is set only after the delegated constructor returns. Because onClick checks
        // it for null, a missing listener just closes the popup.
        this.listener = l;
    }

    public void show() {
        layoutParams.alpha = 0.3f;
        activity.getWindow().setAttributes(layoutParams);
        this.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each source option notifies the listener first and then dismisses the popup, which
            // in turn runs the alpha-restore listener.
            case R.id.photograph:
                if (listener != null)
                    listener.onPhotographSelected();
                dismiss();
                break;
            case R.id.album:
                if (listener != null)
                    listener.onAlbumSelected();
                dismiss();
                break;
            // Cancel reports nothing. A touch outside the popup also closes it without a callback.
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    private PhotoPopupWindow(View contentView, int w, int h, Activity activity) {
        super(contentView, w, h);
        this.activity = activity;
        // 设置可获取焦点
        setFocusable(true);
        // 设置除PopupWindow外的窗体可触摸
        setOutsideTouchable(true);

        // The attribute object is read once and reused by show() and onDismiss. As a result, alpha
        // toggles between 0.3 and 1.0 on the same instance.
        layoutParams = this.activity.getWindow().getAttributes();

        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // 设置透明度
                layoutParams.alpha = 1.0f;
                activity.getWindow().setAttributes(layoutParams);
            }
        });

        setBackgroundDrawable(null);
        // 设置动画效果
        this.setAnimationStyle(R.style.anim_bottom_pwd);

        contentView.findViewById(R.id.photograph).setOnClickListener(this);
        contentView.findViewById(R.id.album).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
    }

    public interface PhotoSourceListener {
        void onPhotographSelected();
        void onAlbumSelected();
    }
}
