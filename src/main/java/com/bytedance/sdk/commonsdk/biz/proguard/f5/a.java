package com.bytedance.sdk.commonsdk.biz.proguard.f5;

import android.text.TextUtils;

import com.lordavia.ad.strategy.AdUnitInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of one ad platform: its ad units, read from the ad configuration.
 */
public class a {
    private List<AdUnitInfo> units = new ArrayList<>();

    /**
     * The unit of the given name and ad type; with no name, the first unit of the type. Null when
     * the platform has none.
     */
    public AdUnitInfo b(String unitName, String adType) {
        if (units == null) {
            return null;
        }
        for (AdUnitInfo unit : units) {
            if (TextUtils.equals(unit.getAdType(), adType)
                    && (TextUtils.isEmpty(unitName) || unitName.equals(unit.getUnitName()))) {
                return unit;
            }
        }
        return null;
    }
}
