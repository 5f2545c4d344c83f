package com.bytedance.sdk.commonsdk.biz.proguard.push;

import android.app.Application;

/**
 *  过时的
 */

@Deprecated
public interface PushInitializer {
    /**
     * 初始化推送 SDK
     * @param application 应用程序
     * @param appKey 申请的AP key
     * @param channel 渠道号
     */
    void init(final Application application, final String appKey, final String channel);
}
