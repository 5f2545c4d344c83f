/*
 * Minimal concrete ad that only stores its unit id.
 */
package com.lordavia.ad.base;

//获得广告单元类
public class CustomAd extends AdBase {
    protected String unitId;

    public CustomAd(String unitId) {
        this.unitId = unitId;
    }
}
