package com.lordavia.ad;

import com.lordavia.ad.strategy.AdDisplay;
import com.lordavia.ad.strategy.AdStrategy;

/**
 * Makes the strategy ad of a placement: shares by rate when any unit of the placement has a rate,
 * else the units in turn.
 */
public class AdsStrategyProvider {

    public AbstractStrategyAd create(AdStrategy strategy) {
        if (strategy.getDisplay() != null) {
            for (AdDisplay display : strategy.getDisplay()) {
                if (display != null && display.getRate() > 0) {
                    return new PercentageStrategyAd(strategy);
                }
            }
        }
        return new SequentialStrategyAd(strategy);
    }
}
