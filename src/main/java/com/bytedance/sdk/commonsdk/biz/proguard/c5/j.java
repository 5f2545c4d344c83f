package com.bytedance.sdk.commonsdk.biz.proguard.c5;

import com.lordavia.ad.AbstractStrategyAd;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;

/**
 * Builds the strategy ad of a placement.
 */
public final class j {
    private j() {
    }

    /**
     * The strategy ad that shows the placement's ads, made by the strategy provider given to
     * AdManager.init.
     */
    public static AbstractStrategyAd a(AdStrategy strategy) {
        return AdManager.getInstance().getStrategyProvider().create(strategy);
    }
}
