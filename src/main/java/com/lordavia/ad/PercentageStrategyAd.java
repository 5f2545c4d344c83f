/*
 * Chooses the starting display entry at random, weighted by each entry's rate. Rates are clamped
 * to the range 0 to 1 at construction. The weighted index table is built once on the first pick
 * and reused by every later pick.
 */
package com.lordavia.ad;

import android.util.Log;

import com.lordavia.ad.strategy.AdDisplay;
import com.lordavia.ad.strategy.AdStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 按占比策略选择广告，占比在 0-1 之间
 */
public class PercentageStrategyAd extends AbstractStrategyAd {
    private static final String TAG2 = "StrategyPercentageAd";
    private List<Integer> weightedIndices;
    public PercentageStrategyAd(AdStrategy strategy) {
        super(strategy);
        List<AdDisplay> displays = strategy.getDisplay();
        // Clamping limits each entry to between 0 and 10 slots in the weighted table.
        if (displays != null && displays.size() > 0) {
            for (AdDisplay adDisplay : strategy.getDisplay()) {
                if (adDisplay.getRate() > 1) {
                    adDisplay.setRate(1);
                } else if (adDisplay.getRate() < 0) {
                    adDisplay.setRate(0);
                }
            }
        }
    }

    /**
     * 按占比构建索引集合（按占比升序排列），并随机选择一个索引
     */
    @Override
    protected int pickIndex() {
        // Built only once, so rate changes made after the first pick do not affect selection.
        if (weightedIndices == null) {
            weightedIndices = new ArrayList<>();
            if (strategy.getDisplay() != null) {
                List<AdDisplay> displayAds = strategy.getDisplay();
                // Sorts the strategy's display list by ascending rate. The returned index refers
                // to positions in this sorted order.
                Collections.sort(displayAds, new Comparator<AdDisplay>() {
                    @Override
                    public int compare(AdDisplay o1, AdDisplay o2) {
                        return o1.getRate() < o2.getRate() ? -1 : 1;
                    }
                });

                for (int i = 0; i < displayAds.size(); i++) {
                    // Rates are truncated to tenths, so 0.25 gives 2 slots and 0.05 gives none.
                    // Example: rates 0.2 and 0.5 give [0,0,1,1,1,1,1]; a random value of 0.6 gives
                    // 7*0.6=4.2, index 4, which picks entry 1.
                    int rateCount = (int) (displayAds.get(i).getRate() * 10); //扩大整数
                    for (int k = 0; k < rateCount; k++) {
                        weightedIndices.add(i);
                    }
                }
            }
        }
        // When every rate is below 0.1 the table is empty and entry 0 is used.
        if (weightedIndices.size() == 0) {
            return 0;
        }
        double random = Math.random()
                ;
        int index = (int) (weightedIndices.size() * random);

        // Truncation keeps the index below size, since random is below 1. The clamp is kept as a
        // guard.
        if (index >= weightedIndices.size()) {
            index = weightedIndices.size() - 1;
        }
        Log.d(TAG2, String.format(Locale.getDefault(), "radom size:%d, radom:%f, index:%d", weightedIndices.size(), random, index));
        return weightedIndices.get(index);
    }
}
