/*
 * Payment channel that checks the type of a purchase request and starts AliPayProcessActivity with
 * its order info. The activity later reports the outcome through notifyPayResult, which hands it
 * to the callback that pay saved. Only the purchase mode is supported.
 */
package com.lordavia.pay.ali;

import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.commonsdk.biz.proguard.d7.b;
import com.lordavia.pay.core.PayCenter;
import com.lordavia.pay.core.PayManager;
import com.lordavia.pay.core.dto.PayResult;

public class ALiPayService implements b {
    private static final String TAG = "ALiPayService";

    /**
     * Holds the callback from the latest pay call until notifyPayResult delivers one result; a
     * newer pay call replaces it.
     */
    private PayCenter.PayResultCallback payCallback;
    private Context context;


    public ALiPayService(Context context) {
        this.context = context;
    }

    private boolean checkPayRequest(com.bytedance.sdk.commonsdk.biz.proguard.e7.b payInfo) {
        if (payInfo instanceof com.bytedance.sdk.commonsdk.biz.proguard.e7.b.a) {
            return true;
        } else {
            // A request of the wrong type fails at once through the saved callback, so pay must
            // store the callback before calling this check.
            notifyPayResult(new PayResult(PayResult.ResultStatus.FAILED, 1009, ""));
            return false;
        }
    }

    @Override
    public void pay(com.bytedance.sdk.commonsdk.biz.proguard.e7.b payInfo, PayCenter.PayResultCallback callback) {
        payCallback = callback;
        if(!checkPayRequest(payInfo))return;
        com.bytedance.sdk.commonsdk.biz.proguard.e7.b.a request = (com.bytedance.sdk.commonsdk.biz.proguard.e7.b.a) payInfo;

        // FLAG_ACTIVITY_NEW_TASK lets the activity start when the context is not an Activity, such
        // as an application context.
        Intent intent = new Intent(context, AliPayProcessActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(AliPayProcessActivity.EXTRA_ORDER_INFO_KEY,request.f());
        context.startActivity(intent);
    }

    @Override
    public void checkOrder(String s) {
        throw new RuntimeException("");
    }

    @Override
    public Boolean supportsMode(PayManager.PayMode payMode) {
        return payMode == PayManager.PayMode.PURCHASE;
    }

    @Override
    public void subscribe(com.bytedance.sdk.commonsdk.biz.proguard.e7.b payInfo, PayCenter.PayResultCallback callback) {
        throw new RuntimeException("");
    }

    /**
     * Package-private so the activity in this package can report back. The callback is cleared
     * after one call, so any later results are dropped.
     */
    void notifyPayResult(PayResult res){
        if(payCallback != null){
            payCallback.onResult(res);
            payCallback = null;
        }
    }
}
