/*
 * Base for banner ads: it tags the ad as type banner and keeps the unit id and the system
 * connectivity manager for subclasses.
 */
package com.lordavia.ad.base;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 表示屏幕顶部或底部出现的广告。
 */
public abstract class BannerAd extends AdBase {
    protected String unitId;
    protected ConnectivityManager connectivityManager;

    /**
     * 构造函数
     *
     * @param unitId   广告单元ID
     */
    public BannerAd(Context activity, String unitId) {
        setType("banner");
        this.unitId=unitId;
        // Unlike the native classes, this does not check the context for null, so it must not be
        // null.
        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

}
