/*
 * Extends unit info with display settings: ad name, channel, country, a rate that defaults to 0.0
 * and a top-most flag. All of them are plain fields whose setters store values without checks.
 */
package com.lordavia.ad.strategy;

public class AdDisplay extends AdUnitInfo {
    private String adName;
    private String channel;
    private String country;
    private float rate = 0.0f; //比列
    private boolean useTopMost = false;
    public String getAdName() {
        return adName;
    }

    public String getChannel() {
        return channel;
    }

    public String getCountry() {
        return country;
    }

    public float getRate() {
        return rate;
    }

    public boolean isUseTopMost() {
        return useTopMost;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setUseTopMost(boolean useTopMost) {
        this.useTopMost = useTopMost;
    }

    /**
     * Sets only the name and, through the inherited protected adType field, the type. Unit id,
     * unit name and version stay null.
     */
    public AdDisplay(String adName, String adType) {
        this.adName = adName;
        this.adType = adType;
    }

    public AdDisplay() {
    }
}
