/*
 * Plain data object that Gson fills from the userinfo reply in WeChatLoginHelper.fetchUserInfo,
 * matching fields by name, so the field names must stay the same as the reply's keys; it has no
 * setters.
 */
package com.lordavia.thirdparty.entity.wx;

import java.io.Serializable;

/**
 * A WeChat user's profile as the WeChat sns/userinfo reply gives it.
 */
public class WeiXinInfo implements Serializable {
    private String openid;
    private String nickname;
    /**
     * A key missing from the reply leaves 0 here and null in the string fields.
     */
    private int sex;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    @Override
    public String toString() {
        return "WeiXinInfo{openid=" + openid + ", nickname=" + nickname + ", sex=" + sex
                + ", headimgurl=" + headimgurl + "}";
    }
}
