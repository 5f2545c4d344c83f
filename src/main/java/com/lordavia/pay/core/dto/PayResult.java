/*
 * Describes the outcome of a payment attempt as a SUCCESS/FAILED status, a numeric code from the
 * constants below, a message, and optional data and extra strings. The one-argument constructor
 * derives the code from the status. The three-argument constructor takes status, code and message
 * as given, so they are not checked against each other. Data and extra are set only through their
 * setters.
 */
package com.lordavia.pay.core.dto;

/**
 * 支付返回参数
 */
public class PayResult {
    /**
     * Status codes a payment channel can report; for example WechatPayService sends
     * CODE_WECHAT_ERROR when the WeChat response has a non-zero errCode.
     */
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_FAILED = 1001;
    public static final int CODE_CANCELLED = 1002;
    public static final int CODE_PROCESSING = 1003;
    public static final int CODE_NOT_INSTALLED = 1004;
    public static final int CODE_WECHAT_ERROR = 1005;
    public static final int CODE_NOT_SUPPORTED = 1006;
    public static final int CODE_PARAM_INVALID = 1007;
    public static final int CODE_ORDER_ERROR = 1008;
    public static final int CODE_ORDER_INFO_INVALID = 1009;
    public static final int CODE_PAY_ERROR = 1010;
    public static final int CODE_ABNORMAL = 1011;
    public static final int CODE_ORDER_ABNORMAL = 1012;
    public static final int CODE_UNKNOWN = 1013;

    public static final int CODE_NO_API = 10014;
    public static final int CODE_API_UNAVAILABLE = 10015;
    public static final int CODE_INVALID_STATE = 10016;
    public static final int CODE_NOT_READY = 10017;
    public static final int CODE_TIMEOUT = 10018;


    private int code; // 支付状态码
    private String message; // 支付信息提示
    private String data; // 支付返回数据
    private String extra;
    /**
     * Stays null only if a constructor receives null or setResult(null) is called.
     */
    private ResultStatus result;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getExtra() {
        return extra;
    }

    public String getMessage() {
        return message;
    }

    public ResultStatus getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(ResultStatus result) {
        this.result = result;
    }

    public enum ResultStatus {
        SUCCESS,
        FAILED
    }

    /**
     * Only SUCCESS maps to CODE_SUCCESS; FAILED and a null status both give CODE_FAILED, and
     * message stays null.
     */
    public PayResult(ResultStatus result) {
        if (result == ResultStatus.SUCCESS) {
            code = CODE_SUCCESS;
        } else {
            code = CODE_FAILED;
        }
        this.result = result;
    }

    public PayResult(ResultStatus result, int code, String message) {
        this.result = result;
        this.code = code;
        this.message = message;
    }
}
