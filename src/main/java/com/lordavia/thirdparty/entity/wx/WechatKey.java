/*
 * Mutable holder of the WeChat app id and secret; WeChatLoginHelper.fetchUserInfo reads both from
 * the instance WechatKeyHolder returns when it builds the access-token request.
 */
package com.lordavia.thirdparty.entity.wx;

/**
 * The WeChat app id and secret of the app.
 */
public class WechatKey {
    private String WECHAT_APPID;
    private String WECHAT_SECRET;

    public String getWECHAT_APPID() {
        return WECHAT_APPID;
    }

    public void setWECHAT_APPID(String WECHAT_APPID) {
        this.WECHAT_APPID = WECHAT_APPID;
    }

    public String getWECHAT_SECRET() {
        return WECHAT_SECRET;
    }

    public void setWECHAT_SECRET(String WECHAT_SECRET) {
        this.WECHAT_SECRET = WECHAT_SECRET;
    }
}
