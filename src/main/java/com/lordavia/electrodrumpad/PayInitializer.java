/*
 * Registers the Alipay and WeChat Pay channels with PayCenter and gives each one a requester that
 * turns the app's server answers into what the pay desk takes. initPayments must run before any
 * pay desk opens, because the channels and their requesters exist only after it. prepareActivity
 * later hands the activity's launching intent to PayCenter. Both requesters share checkData to
 * reject bad answers and toPayResult to turn an order's result into a PayResult. Every server call
 * is subscribed on the io scheduler and observed on the main thread.
 */
package com.lordavia.electrodrumpad;

import android.app.Activity;
import android.app.Application;

import com.lordavia.electrodrumpad.entity.AliPayOrderInfo;
import com.lordavia.electrodrumpad.entity.PayOrderResult;
import com.lordavia.electrodrumpad.entity.WeChatPayOrderInfo;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.pay.ali.ALiPayService;
import com.lordavia.pay.core.PayCenter;
import com.lordavia.pay.core.PayConfig;
import com.lordavia.pay.core.PayManager;
import com.lordavia.pay.core.dto.PayResult;
import com.lordavia.pay.wechat.WechatPayService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Sets up payments: PayCenter gets the Alipay and WeChat Pay channels, each with the requester that
 * creates its order on the app's server (E42/E43) and asks the server for the order's result
 * (E44/E45). Answers arrive on the main thread.
 */
public final class PayInitializer {
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private PayInitializer() {
    }

    /**
     * Called once from MyApp.onCreate.
     */
    public static void initPayments(Application application) {
        // PayCenter is given the application before any channel is added. Both channels are
        // registered in purchase mode, each paired with its own requester.
        PayCenter.getInstance().init(application);
        PayCenter.getInstance().addChannel(new PayConfig.PayConfigBuilder<ALiPayService>()
                .withChannel(new ALiPayService(application))
                .withMode(PayConfig.MODE_PURCHASE)
                .withRequester(new AliPayRequester())
                .build());
        PayCenter.getInstance().addChannel(new PayConfig.PayConfigBuilder<WechatPayService>()
                .withChannel(new WechatPayService(application, WECHAT_APP_ID))
                .withMode(PayConfig.MODE_PURCHASE)
                .withRequester(new WechatPayRequester())
                .build());
    }

    /**
     * Called when the main screen is created: a WeChat Pay answer that started it is handed to the
     * WeChat channel.
     */
    public static void prepareActivity(Activity activity) {
        // Only the intent that launched the activity is passed on, so the activity must still hold
        // that intent when this is called.
        PayCenter.getInstance().handleIntent(activity.getIntent());
    }

    /**
     * The data of a successful answer; any other code becomes an error.
     */
    private static <T> T checkData(ResponseResult<T> response) throws Exception {
        // A non-zero code and null data are each enough to fail. For example, code 0 with null
        // data still throws, and code 5 gives "order request failed, code 5: " followed by the
        // server message.
        if (response.getCode() != 0 || response.getData() == null) {
            // Because this is thrown inside an Rx map function, it reaches the pay desk's
            // subscriber as onError and not as a PayResult.
            throw new Exception("order request failed, code " + response.getCode() + ": " + response.getMsg());
        }
        return response.getData();
    }

    /**
     * The server's verdict on a paid order, as the pay desk expects it.
     */
    private static Observable<PayResult> toPayResult(Observable<ResponseResult<PayOrderResult>> request) {
        // The server call runs on the io scheduler, and the verdict is delivered on the main
        // thread so the pay desk can update its UI.
        return request.map(new Function<ResponseResult<PayOrderResult>, PayResult>() {
            @Override
            public PayResult apply(ResponseResult<PayOrderResult> response) throws Exception {
                PayOrderResult order = checkData(response);
                // Only RESULT_SUCCESS maps to SUCCESS. Any other pay_result value, including one
                // this code does not know, becomes FAILED with CODE_ORDER_ABNORMAL. Either way the
                // server's reason is kept as the message.
                if (order.getPay_result() == PayOrderResult.RESULT_SUCCESS) {
                    return new PayResult(PayResult.ResultStatus.SUCCESS, PayResult.CODE_SUCCESS, order.getReason());
                }
                return new PayResult(PayResult.ResultStatus.FAILED, PayResult.CODE_ORDER_ABNORMAL, order.getReason());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static class AliPayRequester implements PayManager.OrderRequester {
        @Override
        public Observable<com.bytedance.sdk.commonsdk.biz.proguard.e7.b> queryProduct(String goods, PayManager.PayMode purchaseMod) {
            return ApiRequestService.getInstance().getAliPayOrder(goods)
                    .map(new Function<ResponseResult<AliPayOrderInfo>, com.bytedance.sdk.commonsdk.biz.proguard.e7.b>() {
                        @Override
                        public com.bytedance.sdk.commonsdk.biz.proguard.e7.b apply(ResponseResult<AliPayOrderInfo> response) throws Exception {
                            // checkData throws on a failed answer, so the fields below are read
                            // only from a successful order.
                            AliPayOrderInfo info = checkData(response);
                            // Built from the server's out_trade_no and the order_info string, in
                            // that order.
                            return new com.bytedance.sdk.commonsdk.biz.proguard.e7.b.a(info.getOut_trade_no(), info.getOrder_info());
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public Observable<PayResult> createOrder(String orderId, int mode, PayResult result, PayManager.PayMode purMod) {
            // The verdict on the order id comes from the server's order status query, not from
            // what the payment SDK reported.
            return toPayResult(ApiRequestService.getInstance().getPayOrderStatus(orderId));
        }
    }

    private static class WechatPayRequester implements PayManager.OrderRequester {
        @Override
        public Observable<com.bytedance.sdk.commonsdk.biz.proguard.e7.b> queryProduct(String goods, PayManager.PayMode purchaseMod) {
            return ApiRequestService.getInstance().getWeChatPayOrder(goods)
                    .map(new Function<ResponseResult<WeChatPayOrderInfo>, com.bytedance.sdk.commonsdk.biz.proguard.e7.b>() {
                        @Override
                        public com.bytedance.sdk.commonsdk.biz.proguard.e7.b apply(ResponseResult<WeChatPayOrderInfo> response) throws Exception {
                            WeChatPayOrderInfo info = checkData(response);
                            // The eight WeChat order fields are passed in this fixed positional
                            // order, so any change must keep it matching the constructor's
                            // parameters.
                            return new com.bytedance.sdk.commonsdk.biz.proguard.e7.b.c(info.getOut_trade_no(), info.getAppid(),
                                    info.getPartnerid(), info.getPrepayid(), info.getNoncestr(), info.getTimestamp(),
                                    info.getPackage_value(), info.getPaySign());
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public Observable<PayResult> createOrder(String orderId, int mode, PayResult result, PayManager.PayMode purMod) {
            // The WeChat verdict comes from the server's getPayOrder query for the order id.
            return toPayResult(ApiRequestService.getInstance().getPayOrder(orderId));
        }
    }
}
