package com.lordavia.pay.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordavia.pay.core.dto.PayResult;

import io.reactivex.Observable;

import java.util.Collection;

/**
 * Entry point used by the app. PayCenter is the implementation, reached through
 * PayCenter.getInstance().
 */
public interface PayManager {
    /**
     * 查询已购商品
     *
     * @param activity 上下文
     * @param callback 回调
     */
    void queryPurchases(Activity activity, PayProvider.PurchaseCallback callback);

    void querySkuDetails(Activity activity, Collection<String> moreItemSkus, PayProvider.SkuDetailsCallback callback);

    /**
     * 添加支付渠道
     *
     * @param payConfig PayConfig 实例
     * @return PayManager 实例
     */
    PayManager addChannel(PayConfig payConfig);

    /**
     * Backed by shared preferences, so the value outlives the process. It defaults to true until
     * set.
     */
    boolean isNeedCheckOrder();

    boolean hasChannel(PayConfig.PayType type);

    void setNeedCheckOrder(boolean needCheckOrder);

    /**
     * 某种支付方式支付
     *
     * @param type     支付方式
     * @param product  商品信息
     * @param callback 回调接口
     */
    void pay(PayConfig.PayType type, com.bytedance.sdk.commonsdk.biz.proguard.e7.b product,
             PayCenter.PayResultCallback callback);

    /**
     * 启动支付台
     *
     * @param activity    上下文
     * @param callback    回调接口
     * @param orderId     订单ID
     * @param productId   商品ID
     * @param purchaseMod PURCHASE 内购支付  SUBSCRIBE 订阅支付
     */
    void startPayDesk(Activity activity, PayCenter.PayResultCallback callback, String orderId, String productId, PayMode purchaseMod);

    /**
     * 处理微信支付返回时的 Intent参数
     *
     * @param intent Intent参数
     */
    void handleIntent(Intent intent);

    /**
     * 初始化 PayCenter
     *
     * @param context 上下文
     */
    void init(Context context);

    /**
     * @param type     支付方式
     * @param product  商品
     * @param callback 回调接口
     */
    void subscribe2(PayConfig.PayType type, com.bytedance.sdk.commonsdk.biz.proguard.e7.b product, PayCenter.PayResultCallback callback);

    /**
     * 如果是华为支付用来补单的
     *
     * @param activity 上下文
     * @param callback 回调接口
     */
    void restorePurchases(Activity activity, PayCenter.PayResultCallback callback);

    /**
     * Purchase kind chosen by the caller. It is separate from the int mode stored in PayConfig,
     * and createOrder receives both.
     */
    enum PayMode {
        PURCHASE, SUBSCRIBE
    }

    /**
     * Server-side half of a payment. Every registered channel needs one before startPayDesk is
     * allowed to run.
     */
    interface OrderRequester {
        /**
         * 查询商品
         *
         * @param orderId 订单ID
         * @return 查询商品的 Observable
         */
        Observable<com.bytedance.sdk.commonsdk.biz.proguard.e7.b> queryProduct(String orderId, PayMode purchaseMod);

        /**
         * @param orderId  订单ID
         * @param mode     渠道配置的模式
         * @param result   上次返回值
         * @param purMod   购买模式
         * @return 返回创建 订单的 Observable
         */
        Observable<PayResult> createOrder(String orderId, int mode, PayResult result, PayMode purMod);
    }

    /**
     * Pairs a server order with its product so both can be read from one source.
     */
    interface OrderSource {

        PayResult getOrder();

        com.bytedance.sdk.commonsdk.biz.proguard.e7.b getProduct();
    }
}
