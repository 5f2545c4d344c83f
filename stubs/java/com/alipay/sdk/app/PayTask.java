package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk-android, a payment SDK that needs its own
 * generated R and Alipay's servers): no payment can be made here, so every order answers as
 * cancelled by the user (result status 6001) and nothing is paid.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers the order as cancelled: resultStatus 6001, an empty result. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "cancelled");
        return result;
    }
}
