/*
 * Carries the parameters of one payment order as strings: app id, timestamp, nonce string, partner
 * id, out trade number, prepay id, package value and signature. It only stores them. Nothing here
 * builds, checks or signs the values, so they must be set exactly as received before they are
 * passed on.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;

public class WeChatPayOrderInfo implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized instances readable across builds, as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String appid;
    private String timestamp;
    private String noncestr;
    private String partnerid;
    private String out_trade_no;
    private String prepayid;
    private String package_value;
    private String paySign;

    public String getPaySign() {
        return paySign;
    }

    public void setPaySign(String paySign) {
        this.paySign = paySign;
    }

    public WeChatPayOrderInfo() {
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackage_value() {
        return package_value;
    }

    public void setPackage_value(String package_value) {
        this.package_value = package_value;
    }
}
