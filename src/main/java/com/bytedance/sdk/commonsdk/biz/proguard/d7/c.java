package com.bytedance.sdk.commonsdk.biz.proguard.d7;

import android.content.Intent;

import com.lordavia.pay.core.PayChannel;

/**
 * The WeChat payment channel (PayConfigBuilder picks WECHAT_PAY for it).
 */
public interface c extends PayChannel {
    /** Hands the result intent of WeChat's pay screen to the channel. */
    void c(Intent intent);

    boolean isWXAppInstalled();
}
