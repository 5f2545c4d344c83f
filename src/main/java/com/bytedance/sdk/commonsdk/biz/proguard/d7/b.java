package com.bytedance.sdk.commonsdk.biz.proguard.d7;

import com.lordavia.pay.core.PayChannel;

/**
 * The Alipay payment channel (PayConfigBuilder picks ALI_PAY for it).
 */
public interface b extends PayChannel {
}
