package com.bytedance.sdk.commonsdk.biz.proguard.callback;

public interface PairCallback {
    /**
     * @param first 第一个回调参数
     * @param second 第二个回调参数
     */
    void accept(String first, String second);

    /**
     * @param first 第一个回调参数
     * @param second 第二个回调参数
     */
    void reject(String first, String second);
}
