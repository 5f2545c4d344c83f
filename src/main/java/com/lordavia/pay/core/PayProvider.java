/*
 * Extends PayChannel with the purchase-query, SKU-detail and verification calls that PayCenter
 * makes on the HUAWEI_PAY channel. PayConfigBuilder gives such a channel the HUAWEI_PAY type
 * unless an earlier instanceof check matches. Query results come back through the two nested
 * callbacks, each with onLoaded or onFail.
 */
package com.lordavia.pay.core;

import android.app.Activity;

import com.lordavia.pay.core.dto.PayParam;

import java.util.Collection;
import java.util.List;

public interface PayProvider extends PayChannel {
    /**
     * 查询已购商品
     *
     * @param activity 上下文
     * @param callback 回调
     */
    void queryPurchases(Activity activity, PurchaseCallback callback);

    void querySkuDetails(Activity activity, Collection<String> skuIds, SkuDetailsCallback callback);

    /**
     * 处理华为支付订单并在客户端消耗
     *
     * @param data     订单数据
     * @param callback 结果回调
     */
    void verifyPurchase(String data, PayCenter.PayResultCallback callback);

    interface PurchaseCallback {
        void onLoaded(List<PayParam> purchases);

        void onFail(String message);
    }

    interface SkuDetailsCallback {
        void onLoaded(List<com.bytedance.sdk.commonsdk.biz.proguard.e7.a> details);

        void onFail(String message);
    }
}
