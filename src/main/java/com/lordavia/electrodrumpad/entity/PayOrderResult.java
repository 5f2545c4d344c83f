/*
 * Payment order outcome: an integer result code to be compared against the three constants, plus a
 * reason string. Because pay_result is an int field starting at 0, an instance whose result was
 * never set reads as RESULT_SUCCESS.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;

public class PayOrderResult implements Serializable {
    /**
     * 订单结果：成功
     */
    public static final int RESULT_SUCCESS=0;
    /**
     * 订单结果：失败
     */
    public static final int RESULT_FAILED=1;
    /**
     * 订单结果:成功，但尚未消耗
     */
    public static final int RESULT_SUCCESS_NOT_CONSUME=2;

    private int pay_result;
    private String reason;

    public int getPay_result() {
        return pay_result;
    }

    public String getReason() {
        return reason;
    }

    public void setPay_result(int pay_result) {
        this.pay_result = pay_result;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

}
