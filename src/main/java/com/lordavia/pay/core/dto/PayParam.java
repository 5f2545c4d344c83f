/*
 * Holds one key/value pair of payment parameters as two mutable strings with plain getters and
 * setters.
 */
package com.lordavia.pay.core.dto;

/**
 * @description: 支付参数
 */
public class PayParam {
    String key;
    String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
