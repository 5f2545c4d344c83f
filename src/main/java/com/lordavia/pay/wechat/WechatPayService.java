/*
 * Sends WeChat app payment requests through the WeChat OpenSDK and turns the WeChat response into
 * a PayResult for the caller. pay() stores the callback and builds a PayReq from a b.c order. The
 * response arrives later through c(Intent), whose handler reads errCode and calls the same stored
 * callback, so a later pay() call replaces the callback that pending responses will reach.
 * Subscribing and checking an order by sku throw RuntimeException.
 */
package com.lordavia.pay.wechat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bytedance.sdk.commonsdk.biz.proguard.d7.c;
import com.bytedance.sdk.commonsdk.biz.proguard.e7.b;
import com.lordavia.pay.core.PayCenter;
import com.lordavia.pay.core.PayManager;
import com.lordavia.pay.core.dto.PayResult;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * @description:  微信支付服务
 */
public class WechatPayService implements c {

    private static final String TAG = "WechatPayService";

    private Context context;
    private IWXAPI api;
    private String appId;
    /**
     * Set by pay() and shared by checkApi, checkOrder and the response handler in c(Intent).
     */
    private PayCenter.PayResultCallback	callback;

    public WechatPayService(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        if(api == null){
            api = WXAPIFactory.createWXAPI(context, appId);
        }
    }

    private boolean checkApi(){
        if(api == null){
            if(this.callback != null){
                PayResult payResult = new PayResult(PayResult.ResultStatus.FAILED,
                        PayResult.CODE_NO_API, " iwxapi==null,不可用微信支付");
                callback.onResult(payResult);
            }
            return false;
        }
        return true;
    }

    private boolean checkOrder(b order){
        // Only orders of type b.c carry the fields read in sendPayRequest; any other b, and null,
        // is reported as CODE_ORDER_INFO_INVALID.
        if(!(order instanceof b.c)){
            PayResult payResult = new PayResult(PayResult.ResultStatus.FAILED,
                    PayResult.CODE_ORDER_INFO_INVALID, "微信订单信息有误！");
            callback.onResult(payResult);
            return false;
        }
        return true;
    }

    private void sendPayRequest(b order) {
        // Checks run in order: a missing api reports CODE_NO_API, then a wrong order type reports
        // CODE_ORDER_INFO_INVALID, and only after both pass is the request built and sent.
        if(!checkApi()){
            return;
        }
        if(!checkOrder(order)){
            return;
        }

        final b.c wx_order = (b.c) order;
        PayReq request = new PayReq();
        request.appId = wx_order.f();
        request.partnerId = wx_order.j();
        request.prepayId = wx_order.k();
        request.nonceStr = wx_order.g();
        request.timeStamp = wx_order.m();
        request.packageValue = wx_order.i();
        request.sign = wx_order.l();

        // sendReq only hands the request to the WeChat app; the payment outcome is not returned
        // here but arrives later through c(Intent).
        api.sendReq(request);
    }

    @Override
    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    @Override
    public Boolean supportsMode(PayManager.PayMode mode){
        // Returns a boxed Boolean that is TRUE only for PURCHASE, so every other PayMode, and
        // null, counts as unsupported.
        return mode == PayManager.PayMode.PURCHASE;
    }

    @Override
    public void c(Intent intent) {
        if(!checkApi()){
            return;
        }
        api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp baseResp) {
                if(callback !=null) {
                    Log.w(TAG, "wechat pay onResp errCode:" + baseResp.errCode + ",errStr:" + baseResp.errStr);
                    PayResult resultPay = null;
                    // errCode 0 maps to SUCCESS with CODE_SUCCESS; any other value becomes FAILED
                    // with CODE_WECHAT_ERROR, and in both cases WeChat's errStr becomes the
                    // message.
                    if (baseResp.errCode == 0) {
                        resultPay = new PayResult(PayResult.ResultStatus.SUCCESS,
                                PayResult.CODE_SUCCESS, baseResp.errStr);
                    } else {
                        resultPay = new PayResult(PayResult.ResultStatus.FAILED,
                                PayResult.CODE_WECHAT_ERROR, baseResp.errStr);
                    }
                    callback.onResult(resultPay);
                }
            }
        });
    }

    @Override
    public void pay(b order, PayCenter.PayResultCallback callback) {
        this.callback = callback;
        sendPayRequest(order);
    }

    @Override
    public void checkOrder(String sku) {
        throw new RuntimeException("微信暂不支持订阅");
    }

    @Override
    public void subscribe(b order, PayCenter.PayResultCallback callback) {
        throw new RuntimeException("微信暂不支持订阅");
    }
}
