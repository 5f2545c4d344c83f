/*
 * Receives a login result: WeiXinInfo on success, a message on error, or a cancellation.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.wechat;

import com.lordavia.thirdparty.entity.wx.WeiXinInfo;

public interface WeChatLoginCallback {
    /**
     * 成功的回调
     */
    void onSuccess(WeiXinInfo bmob);

    /**
     * 失败的回调
     */
    void onError(String msg);

    /**
     * 取消的回调
     */
    void onCancel();
}
