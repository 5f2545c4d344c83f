/*
 * Screen that runs one Alipay payment. onCreate fetches the registered ALiPayService, reads the
 * order string from the intent and starts a background thread that calls PayTask.payV2. The thread
 * posts the raw result map to PayResultHandler on the main thread. The handler turns it into a
 * PayResult, reports it through the service and finishes the activity.
 */
package com.lordavia.pay.ali;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bytedance.sdk.commonsdk.biz.proguard.c7.a;
import com.lordavia.pay.core.BaseProcessActivity;
import com.lordavia.pay.core.PayCenter;
import com.lordavia.pay.core.PayConfig;
import com.lordavia.pay.core.dto.PayResult;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AliPayProcessActivity extends BaseProcessActivity {
    public static final String EXTRA_ORDER_INFO_KEY = "EXTRA_ORDER_INFO";

    private ALiPayService aliPayService;
    private String orderInfo;


    private void showHuaweiNotSupported(){
        Toast.makeText(this, R.string.not_support_pay_huawei,Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * payV2 blocks until the payment flow ends, so it runs on its own thread rather than the main
     * thread.
     */
    private Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(AliPayProcessActivity.this);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, false);

            // obtainMessage ties the message to the handler, so sendToTarget delivers the result
            // on the main thread.
            Message msg = handler.obtainMessage(SDK_PAY_FLAG);
            msg.obj = result;
            msg.sendToTarget();
        }
    };

    private static final int SDK_PAY_FLAG = 1;
    private PayResultHandler handler;
    private void startPayThread(){
        new Thread(payRunnable).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes PayCenter registered an ALiPayService for ALI_PAY.
        aliPayService = (ALiPayService) ((PayCenter) PayCenter.getInstance()).getChannel(PayConfig.PayType.ALI_PAY);
        orderInfo = getIntent().getStringExtra(EXTRA_ORDER_INFO_KEY);
         // The handler is built on the main thread, so its messages are handled there. It must
         // exist before startPayThread, because the worker thread reads this field.
         handler = new PayResultHandler(this);
        startPayThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive. If
     * the activity is gone or destroyed, the message is ignored and no result is reported.
     */
    private static class PayResultHandler extends Handler{

        private final WeakReference<AliPayProcessActivity> activityRef;

        private PayResultHandler(AliPayProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AliPayProcessActivity activity = activityRef.get();
            if(activity == null || activity.isDestroyed())return;
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    //noinspection unchecked
                    a payResult = new a((Map<String, String>) msg.obj);
                    String resultInfo = payResult.b();
                    PayResult res;
                    String resultStatus = payResult.c();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        res = new PayResult(PayResult.ResultStatus.SUCCESS, 1000, resultInfo);
                    } else {
                        // Any status other than the success code becomes a failed result that
                        // carries the same info text.
                        res = new PayResult(PayResult.ResultStatus.FAILED, 1005, resultInfo);
                    }
                    activity.aliPayService.notifyPayResult(res);
                    // Finishes only after the result has been passed to the service.
                    activity.finish();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
