/*
 * Receives the Huawei purchase list during restorePurchases and sends each purchase again through
 * PayCenter.sendRestoreOrder. All of them share one RestoreResultCallback, which combines the
 * outcomes into a single report. A missing Huawei config or requester gives code 1011, a null or
 * empty list gives 1013, and a failed query gives 1012; each of these is reported to the caller
 * once.
 */
package com.lordavia.pay.core;

import com.lordavia.pay.core.dto.PayParam;
import com.lordavia.pay.core.dto.PayResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RestoreCallback implements PayProvider.PurchaseCallback {
    final PayCenter.PayResultCallback callback;
    final PayCenter payCenter;

    RestoreCallback(PayCenter payCenter, PayCenter.PayResultCallback callback) {
        this.payCenter = payCenter;
        this.callback = callback;
    }

    @Override
    public void onLoaded(List<PayParam> purchases) {
        // The config is read straight from the shared channels map, so this check covers both a
        // missing Huawei config and one built without withRequester.
        PayConfig config = (payCenter.channels.get(PayConfig.PayType.HUAWEI_PAY));
        if (config == null || config.getRequester() == null) {
            PayResult result = new PayResult(PayResult.ResultStatus.FAILED, 1011, "没有没有设置补单处理请求接口OrderObservableRequester");
            callback.onResult(result);
        } else if (purchases == null || purchases.size() == 0) {
            PayResult result = new PayResult(PayResult.ResultStatus.FAILED, 1013, "没有查询到补单信息");
            callback.onResult(result);
        } else {
            RestoreResultCallback callback1 = new RestoreResultCallback(this, purchases);
            Map<String, String> map = new HashMap<>();
            // The loop sends every purchase without waiting for results; RestoreResultCallback
            // counts the replies against the size of this same list.
            for (PayParam purse : purchases) {
                map.put("inAppPurchaseData", purse.getKey());
                map.put("inAppPurchaseDataSignature", purse.getValue());
                map.put("is_international", String.valueOf(payCenter.channels.get(PayConfig.PayType.HUAWEI_PAY).getMode()));
                payCenter.sendRestoreOrder(purse, callback1);
            }
        }
    }

    @Override
    public void onFail(String message) {
        PayResult result = new PayResult(PayResult.ResultStatus.FAILED, 1012, "查询补单信息失败：" + message);
        callback.onResult(result);
    }
}
