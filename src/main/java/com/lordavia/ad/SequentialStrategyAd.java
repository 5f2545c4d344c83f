/*
 * Starts each selection at the last chosen entry; a failed load in g moves it forward.
 */
package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

public class SequentialStrategyAd extends AbstractStrategyAd {
    public SequentialStrategyAd(AdStrategy strategy) {
        super(strategy);
    }

    @Override
    protected int pickIndex() {
        return getDisplayIndex();
    }
}
