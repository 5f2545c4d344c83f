package com.lordavia.ad.strategy;

import java.util.List;

/**
 * Strategy of one ad placement, read from the ad configuration: whether it shows ads, the ad
 * units it takes them from in turn, and how often a failed load moves on to the next unit.
 */
public class AdStrategy {
    private String adPosition;
    private boolean show;
    private boolean retry;
    private int retryTimes;
    private List<AdDisplay> display;

    /**
     * Placement name, e.g. "splash"; a name containing "list" marks ads in lists.
     */
    public String getAdPosition() {
        return adPosition;
    }

    public boolean isShow() {
        return show;
    }

    /**
     * Whether a failed load moves on to the next unit.
     */
    public boolean canRetry() {
        return retry;
    }

    /**
     * How many times a failed load moves on; 0 means once round the units.
     */
    public int getRetryTimes() {
        return retryTimes;
    }

    public List<AdDisplay> getDisplay() {
        return display;
    }
}
