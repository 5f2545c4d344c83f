package com.bytedance.sdk.commonsdk.biz.proguard.c7;

import java.util.Map;

/**
 * Result of an Alipay payment, read from the map the Alipay SDK returns ("resultStatus",
 * "result", "memo").
 */
public class a {
    private final String resultStatus;
    private final String result;

    public a(Map<String, String> rawResult) {
        this.resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        this.result = rawResult == null ? null : rawResult.get("result");
    }

    /** The result text. */
    public String b() {
        return result;
    }

    /** The status code; "9000" means paid. */
    public String c() {
        return resultStatus;
    }
}
