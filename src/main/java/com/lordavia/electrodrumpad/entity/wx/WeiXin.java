/*
 * Holds three values, an int type, an int error code and a string code, filled either all at once
 * through the three-argument constructor or one by one through the setters after the no-argument
 * constructor.
 */
package com.lordavia.electrodrumpad.entity.wx;

public class WeiXin {
    private int type;
    private int errCode;

    private String code;

    public WeiXin() {
    }

    public String getCode() {
        return code;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getType() {
        return type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public WeiXin(int type, int errCode, String code) {
        this.type = type;
        this.errCode = errCode;
        this.code = code;
    }
}
