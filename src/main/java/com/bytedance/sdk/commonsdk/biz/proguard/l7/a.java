package com.bytedance.sdk.commonsdk.biz.proguard.l7;

import com.lordavia.thirdparty.entity.qq.QQUserMessage;

/**
 * Result of a QQ login: the user's profile, a cancel, or an error message.
 */
public interface a {
    void a(QQUserMessage userMessage);

    void onCancel();

    void onError(String error);
}
