package com.lordavia.pay.core;

/**
 * One payment backend. PayConfigBuilder derives the PayType from which kind of channel is passed
 * in.
 */
public interface PayChannel {
    /**
     * @param product  商品
     * @param callback 回调接口
     */
    void subscribe(com.bytedance.sdk.commonsdk.biz.proguard.e7.b product, PayCenter.PayResultCallback callback);

    /**
     * 查询订单信息
     *
     * @param orderId 订单ID
     */
    void checkOrder(String orderId);

    /**
     * 判断渠道是否支持 订阅还是 单次支付
     *
     * @param payMode PURCHASE 单次购买  SUBSCRIBE 订阅
     * @return true 支持 payMode  false  不支持
     */
    Boolean supportsMode(PayManager.PayMode payMode);

    /**
     * 某种支付方式支付
     *
     * @param product  商品信息
     * @param callback 回调
     */
    void pay(com.bytedance.sdk.commonsdk.biz.proguard.e7.b product, PayCenter.PayResultCallback callback);
}
