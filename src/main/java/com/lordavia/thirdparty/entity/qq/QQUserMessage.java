package com.lordavia.thirdparty.entity.qq;

import java.io.Serializable;

/**
 * A QQ user's profile as the QQ user-info reply gives it, with the openid of the login.
 */
public class QQUserMessage implements Serializable {
    private String openid;
    private String nickname;
    private String gender;
    private String figureurl_qq_2;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }

    @Override
    public String toString() {
        return "QQUserMessage{openid=" + openid + ", nickname=" + nickname + ", gender=" + gender
                + ", figureurl_qq_2=" + figureurl_qq_2 + "}";
    }
}
