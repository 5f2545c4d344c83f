/*
 * Holds one process-wide WechatKey created lazily from an app id and secret; both methods
 * synchronize on the class.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.wechat;

import com.lordavia.thirdparty.entity.wx.WechatKey;

//单例模式
public class WechatKeyHolder {

    /**
     * Public, so it can also be assigned directly without going through the synchronized methods.
     */
    public static WechatKey wechatKey;

    public synchronized static WechatKey getWechatKey() {
        // Returns null until initWechatKey has been called.
        return wechatKey;
    }

    //初始化
    public synchronized static WechatKey initWechatKey(String appId, String appSecrent) {
        // Only the first call's arguments take effect, and later calls return the existing key and
        // ignore theirs.
        if (wechatKey == null) {
            wechatKey = new WechatKey();
            wechatKey.setWECHAT_APPID(appId);
            wechatKey.setWECHAT_SECRET(appSecrent);
        }
        return wechatKey;
    }
}
