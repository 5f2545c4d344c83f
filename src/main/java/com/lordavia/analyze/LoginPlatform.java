package com.lordavia.analyze;

/**
 * How a user signed in, reported with the analytics profile sign-in and sign-off; toString() is
 * the provider name sent.
 */
public enum LoginPlatform {
    OPEN_QQ, OPEN_WEIXIN, OPEN_ALIPAY, PHONE_NO, EMAIL
}
