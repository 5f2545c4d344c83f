/*
 * Describes one ad unit by type, name, id and an optional version, plus a list-native flag that
 * defaults to false. Every setter stores its value unchecked.
 */
package com.lordavia.ad.strategy;

public class AdUnitInfo {
    protected String adType;
    protected String unitId;
    protected String unitName;
    private String version;
    private boolean isListNative = false;

    public String getAdType() {
        return adType;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getVersion() {
        return version;
    }

    public boolean isListNative() {
        return isListNative;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    /**
     * Unlike the other setters it returns this, so it chains after construction, as in new
     * AdUnitInfo(type, name, id).setListNative(true).
     */
    public AdUnitInfo setListNative(boolean listNative) {
        isListNative = listNative;
        return this;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The argument order is type, name, id. Swapping name and id still compiles, since both are
     * strings. Version stays null with this constructor.
     */
    public AdUnitInfo(String adType, String unitName, String unitId) {
        this.adType = adType;
        this.unitName = unitName;
        this.unitId = unitId;

    }

    public AdUnitInfo(String adType, String unitName, String unitId, String version) {
        this.adType = adType;
        this.unitName = unitName;
        this.unitId = unitId;
        this.version = version;
    }

    public AdUnitInfo() {
    }

}
