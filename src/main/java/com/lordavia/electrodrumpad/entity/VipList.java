/*
 * Plain holder for three int fields, id, integral and vip_days. Each is read and written through
 * its own getter and setter with no checks, and each stays 0 until it is set.
 */
package com.lordavia.electrodrumpad.entity;

/**
 * 获取 Vip 对应的购买
 */
public class VipList {
    private int id;
    private int integral;
    private int vip_days;

    public int getId() {
        return id;
    }

    public int getIntegral() {
        return integral;
    }

    public int getVip_days() {
        return vip_days;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setVip_days(int vip_days) {
        this.vip_days = vip_days;
    }
}
