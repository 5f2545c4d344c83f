/*
 * A bottom popup that lets the user pick WeChat, Alipay or Huawei payment and reports the choice
 * through PaySelectListener. The constructor inflates pop_pay_select and wires the three text rows
 * to onClick. When a PayCenter is given, it hides each row and its divider whose channel config is
 * missing or does not support the requested PayMode. show() dims the host Activity window to 0.3
 * alpha before showing at the bottom, and the dismiss listener restores 1.0, with both working on
 * the same window LayoutParams object.
 */
package com.lordavia.pay.core.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lordavia.pay.core.PayCenter;
import com.lordavia.pay.core.PayConfig;
import com.lordavia.pay.core.PayManager;
import com.lordavia.pay.core.R;

/**
 * 展示支付列表弹窗
 */
public class PaySelectPopup extends android.widget.PopupWindow implements View.OnClickListener {

    private Activity activity;
    private PaySelectListener listener;
    /**
     * Holds the object returned by the Activity window's getAttributes(), read once in the
     * constructor; show() and the dismiss listener change its alpha and write it back with
     * setAttributes.
     */
    private WindowManager.LayoutParams layoutParams;

    private PayCenter payManager;

    private final PayManager.PayMode payMode;

    public void show(){
        layoutParams.alpha=0.3f;
        activity.getWindow().setAttributes(layoutParams);
        showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM,0,0);
    }

    public PaySelectPopup(Activity activity, PaySelectListener listener) {
        // With no PayCenter, all three rows stay visible whatever the mode, because the filtering
        // block at the end of the constructor is skipped.
        this(activity, null, listener, PayManager.PayMode.PURCHASE);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.pay_weixin_tv){
            if(listener!=null){
                listener.onWechatClick();
            }
        }else if(v.getId()==R.id.pay_zhifu_tv){
            if(listener!=null){
                listener.onAlipayClick();
            }
        }else if(v.getId() == R.id.pay_huawei_tv){
            if(listener != null){
                listener.onHuaweiClick();
            }
        }
        // A click on any registered row dismisses the popup, which also restores the window alpha;
        // a null listener just closes it.
        dismiss();
    }

    public PaySelectPopup(Activity activity, PayCenter manager, PaySelectListener listener,
                          PayManager.PayMode payMode) {
        super(View.inflate(activity, R.layout.pop_pay_select, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.payManager = manager;
        this.activity=activity;
        this.listener=listener;
        this.payMode = payMode;

        //设置可以获取焦点
        setFocusable(true);
        //设置点击弹窗外隐藏自身
        setOutsideTouchable(true);
        layoutParams = this.activity.getWindow().getAttributes();
        // Runs on each dismissal, including outside touches enabled above, so the dimming applied
        // in show() is undone.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                layoutParams.alpha=1.0f;
                PaySelectPopup.this.activity.getWindow().setAttributes(layoutParams);
            }
        });

        // 设置窗口的背景
        setBackgroundDrawable(null);
        //设置弹窗出现和消失动画
        this.setAnimationStyle(R.style.pay_pop_anim);

        View wechat_line = getContentView().findViewById(R.id.pay_weixin_line);
        View wechat_tv = getContentView().findViewById(R.id.pay_weixin_tv);
        wechat_tv.setOnClickListener(this);
        View zhifu_line = getContentView().findViewById(R.id.pay_zhifu_line);
        View zhifu_tv = getContentView().findViewById(R.id.pay_zhifu_tv);
        zhifu_tv.setOnClickListener(this);
        View huawei_line = getContentView().findViewById(R.id.pay_huawei_line);
        View huawei_tv = getContentView().findViewById(R.id.pay_huawei_tv);
        huawei_tv.setOnClickListener(this);

        // Each channel is hidden when getChannelConfig returns null or its supportsMode(payMode)
        // is false; in either case both the text row and its line go, so no orphan divider
        // remains.
        if(manager != null){
            // 微信支付
            if(manager.getChannelConfig(PayConfig.PayType.WECHAT_PAY) == null ||
                    !manager.getChannelConfig(PayConfig.PayType.WECHAT_PAY).supportsMode(payMode)){
                wechat_tv.setVisibility(View.GONE);
                wechat_line.setVisibility(View.GONE);
            }
            // 支付宝支付
            if(manager.getChannelConfig(PayConfig.PayType.ALI_PAY) == null ||
                    !manager.getChannelConfig(PayConfig.PayType.ALI_PAY).supportsMode(payMode)){
                zhifu_line.setVisibility(View.GONE);
                zhifu_tv.setVisibility(View.GONE);
            }
            // 华为支付
            if(manager.getChannelConfig(PayConfig.PayType.HUAWEI_PAY) == null ||
                    !manager.getChannelConfig(PayConfig.PayType.HUAWEI_PAY).supportsMode(payMode)){
                huawei_line.setVisibility(View.GONE);
                huawei_tv.setVisibility(View.GONE);
            }
        }


    }


    //选择支付类型
    public interface PaySelectListener{
        //微信
        void onWechatClick();
        //支付宝
        void onAlipayClick();
        // huawei
        void onHuaweiClick();
    }
}
