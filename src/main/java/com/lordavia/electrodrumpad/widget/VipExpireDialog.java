/*
 * Shows a dialog warning that VIP membership will expire soon or has already expired. The message
 * is chosen from expireDays when the dialog is built. The back button closes the dialog, and the
 * renew button opens BeComeVipActivity before closing.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.BeComeVipActivity;

/**
 * VIP即将过期或已过期提示框
 */
public class VipExpireDialog extends Dialog{
    private TextView titleView;
    private TextView tipView;
    private TextView footerView;
    private Context context;
    private int expireDays;

    public VipExpireDialog(Context context,int expireDays) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_vip_expire_tip);
        this.expireDays = expireDays;
        this.context = context;
        initView();
    }


    private void initView() {
        TextView tip = (TextView) findViewById(R.id.vip_expire_renew_tip_tv);
        // A value of zero or more means the membership is still active. For example, 0 shows the
        // today string, 3 formats day_after with "3", and -1 falls to the past-due text.
        if(expireDays >= 0){
            String days = "";
            if(expireDays == 0){
                days = getContext().getString(R.string.today);
            }else{
                days = getContext().getString(R.string.day_after,String.valueOf(expireDays));
            }
            // The day text is wrapped in a red font tag and joined to the two follow-up lines with
            // br tags. Html.fromHtml then renders the color and the line breaks.
            String tipStr = getContext().getString(R.string.vip_expire_renew_tip,"<font color=\"#FC3E3E\">"+days+"</font>") + "<br>" + getContext().getString(R.string.vip_expire_renew_tip_2);
            tipStr = tipStr + "<br>" + getContext().getString(R.string.vip_expire_renew_tip_3);
            tip.setText(Html.fromHtml(tipStr));
        }else{
            tip.setText(R.string.vip_past_due_tip);
        }



        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.now_renew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is started from the dialog's context, and the dialog is dismissed
                // afterwards.
                getContext().startActivity(new Intent(getContext(), BeComeVipActivity.class));
                dismiss();
            }
        });
    }
}
