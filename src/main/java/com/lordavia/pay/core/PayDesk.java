/*
 * Runs one checkout started by PayCenter.startPayDesk: it shows the PaySelectPopup, and the option
 * the user picks starts payment on that channel. For Alipay and WeChat, the channel's
 * OrderRequester first turns orderId into a product, which the pay observer passes to startPay;
 * Huawei builds its product from productId directly. startPay calls subscribe2 or pay according to
 * payMode. The channel's result then goes to onOrderResult, which either returns it to the caller
 * or sends it to PayCenter.subscribeOrder with a DeskResultCallback. One lazily created progress
 * dialog is shared by all these steps.
 */
package com.lordavia.pay.core;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lordavia.pay.core.dto.PayResult;
import com.lordavia.pay.core.ui.PayProgressDialog;
import com.lordavia.pay.core.ui.PaySelectPopup;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class PayDesk implements PaySelectPopup.PaySelectListener {
    private static final String LOG_TAG = "LordaviaPayDesk";
    /**
     * Null until showProgress first runs; DeskResultCallback dismisses it once the order check
     * finishes.
     */
    PayProgressDialog progressDialog;
    final PayCenter.PayResultCallback callback;
    private final PayCenter payCenter;
    private final PayManager.PayMode payMode;
    /**
     * Sent to queryProduct for Alipay and WeChat; the Huawei path uses productId instead.
     */
    private String orderId;
    private final Activity activity;
    private final String productId;

    public PayDesk(Activity activity, PayCenter.PayResultCallback callback, String orderId, String productId, PayManager.PayMode PurchaseMod) {
        this.activity = activity;
        this.callback = callback;
        this.orderId = orderId;
        this.payCenter = ((PayCenter) PayCenter.getInstance());
        this.productId = productId;
        this.payMode = PurchaseMod;
    }

    /**
     * On error the dialog closes and an order_error toast is shown, but the caller's callback is
     * not called. On completion the dialog also closes; onOrderResult shows it again when the
     * channel's result arrives.
     */
    private Observer<? super com.bytedance.sdk.commonsdk.biz.proguard.e7.b> createPayObserver(final PayConfig.PayType payType) {
        return new Observer<com.bytedance.sdk.commonsdk.biz.proguard.e7.b>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.d(LOG_TAG, "onSelectWeixin onSubscribe.");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(LOG_TAG, "onSelectWeixin Throwable.", e);
                progressDialog.dismiss();
                Toast.makeText(activity, R.string.order_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
                Log.d(LOG_TAG, "onSelectWeixin onComplete.");
                progressDialog.dismiss();
            }

            @Override
            public void onNext(com.bytedance.sdk.commonsdk.biz.proguard.e7.b product) {
                startPay(payType, product);
            }
        };
    }

    private PayCenter.PayResultCallback createResultCallback(final PayConfig.PayType payType, final String payId) {
        return result -> onOrderResult(payId, payType, result);
    }

    /**
     * A FAILED result goes straight to the caller when payId is empty or the code is 1002; every
     * other result, other failures included, goes to subscribeOrder. For example, FAILED with code
     * 1002 and payId "A1" returns at once, while FAILED with code 1001 and payId "A1" is still
     * sent on.
     */
    private void onOrderResult(String payId, PayConfig.PayType payType, PayResult payResult) {
        if (payResult.getResult() == PayResult.ResultStatus.FAILED) {
            if(TextUtils.isEmpty(payId)){
                // The dialog can still be null here, for instance on the Huawei path, which never
                // calls showProgress before paying.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                callback.onResult(payResult);
                return ;
            }
            if (payResult.getCode() == 1002) {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                callback.onResult(payResult);
                return ;
            }
        }
        showProgress();
        ((PayCenter) PayCenter.getInstance()).subscribeOrder(payType, payId, payResult, payMode, new DeskResultCallback(this));
    }

    private void startPay(PayConfig.PayType payType, com.bytedance.sdk.commonsdk.biz.proguard.e7.b product) {
        // SUBSCRIBE goes to subscribe2; any other mode, PURCHASE included, goes to pay. Both
        // results are tagged with the payType and the value read from the product.
        if(payMode==PayManager.PayMode.SUBSCRIBE){
            PayCenter.getInstance().subscribe2(payType, product, createResultCallback(payType, product.d()));
        } else{
            PayCenter.getInstance().pay(payType, product, createResultCallback(payType, product.d()));
        }

    }

    /**
     * The single dialog is reused, and it cannot be cancelled by touch or back so it stays up
     * while an order is being processed.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new PayProgressDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public void onAlipayClick() {
        if (!PayCenter.ensureNetwork(activity)) return;
        // When this check on the activity returns true, an alipay_no toast is shown and no product
        // is requested.
        if (com.bytedance.sdk.commonsdk.biz.proguard.h6.j.d(activity)) {
            Toast.makeText(activity, R.string.alipay_no, Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress();
        payCenter.getChannelConfig(PayConfig.PayType.ALI_PAY).getRequester().queryProduct(orderId, payMode).subscribe(createPayObserver(PayConfig.PayType.ALI_PAY));
    }

    @Override
    public void onHuaweiClick() {
        if(!PayCenter.ensureNetwork(activity))  return;
        // Huawei skips queryProduct and the progress dialog; the product is built straight from
        // productId.
        com.bytedance.sdk.commonsdk.biz.proguard.e7.b product = com.bytedance.sdk.commonsdk.biz.proguard.e7.b.b().g(productId);
        startPay(PayConfig.PayType.HUAWEI_PAY, product);
    }

    @Override
    public void onWechatClick() {
        if (!PayCenter.ensureNetwork(activity)) return;

        com.bytedance.sdk.commonsdk.biz.proguard.d7.c wc = (com.bytedance.sdk.commonsdk.biz.proguard.d7.c) payCenter.getChannel(PayConfig.PayType.WECHAT_PAY);
        // Goes ahead only when the app check passes; otherwise a no_wx toast is shown and the
        // caller's callback is not called.
        if (wc.isWXAppInstalled()) {
            showProgress();

            payCenter.getChannelConfig(PayConfig.PayType.WECHAT_PAY).getRequester().queryProduct(orderId, payMode).subscribe(createPayObserver(PayConfig.PayType.WECHAT_PAY));

        } else {
            Toast.makeText(activity, R.string.no_wx, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    void showSelectDialog() {
        // This desk is passed as the listener, so the popup's clicks arrive at the three
        // on...Click methods.
        PaySelectPopup paySelectPopup = new PaySelectPopup(activity, payCenter,this,payMode);
        paySelectPopup.show();
    }
}
