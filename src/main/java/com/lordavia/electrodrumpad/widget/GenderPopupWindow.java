/*
 * Shows a bottom popup for choosing a gender and writes the choice to the hosting UserActivity.
 * show() dims the activity window to alpha 0.3, and the dismiss listener sets it back to 1.0. Both
 * share one LayoutParams object that is read once in the constructor. Each option calls
 * updateUserInfo with only the fourth argument set and then dismisses the popup.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.UserActivity;

public class GenderPopupWindow extends PopupWindow implements View.OnClickListener{
    private Activity activity;
    private WindowManager.LayoutParams layoutParams;

    public GenderPopupWindow(Activity activity) {
        // The layout is inflated with no parent. The popup spans the full width and wraps its
        // content in height.
        this(View.inflate(activity, R.layout.update_sex , null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, activity);
    }

    public void show() {
        layoutParams.alpha = 0.3f;
        activity.getWindow().setAttributes(layoutParams);
        this.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // This cast requires the popup to be built with a UserActivity; any other Activity throws
        // ClassCastException on the first tap.
        UserActivity userActivity = (UserActivity) activity;
        switch (v.getId()) {
            case R.id.man:
                // Choosing man sends 0, woman sends 1 and secret sends -1. Every other argument is
                // null, so only the gender field is passed.
                userActivity.updateUserInfo(null,null,null,0,null);
                this.dismiss();
                break;
            case R.id.woman:
                userActivity.updateUserInfo(null,null,null,1,null);
                this.dismiss();
                break;
            case R.id.secret:
                userActivity.updateUserInfo(null,null,null,-1,null);
                this.dismiss();
                break;
        }
    }

    private GenderPopupWindow(View contentView, int w, int h, Activity activity) {
        super(contentView, w, h);
        this.activity = activity;
        // 设置可获取焦点
        setFocusable(true);
        // 设置除PopupWindow外的窗体可触摸
        setOutsideTouchable(true);

        // The window's own attribute object is kept so that show() and onDismiss change the same
        // alpha and push it back with setAttributes.
        layoutParams = this.activity.getWindow().getAttributes();

        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // 设置透明度
                layoutParams.alpha = 1.0f;
                // This undoes the dimming for every kind of dismissal, including an outside touch
                // or the back key.
                activity.getWindow().setAttributes(layoutParams);
            }
        });

        setBackgroundDrawable(null);
        // 设置动画效果
        this.setAnimationStyle(R.style.anim_bottom_pwd);

        contentView.findViewById(R.id.man).setOnClickListener(this);
        contentView.findViewById(R.id.woman).setOnClickListener(this);
        contentView.findViewById(R.id.secret).setOnClickListener(this);
    }
}
