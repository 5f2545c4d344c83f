/*
 * Describes one VIP product offer as a Serializable bean. It holds identity and display data (id,
 * name, image, description), float price and preferential amounts, preformatted display strings
 * for price, unit and original price, a promotion flag, and a validity length in two fields,
 * validity_period and validity_period_by_month. Every field has a matching accessor with no
 * validation and no cross-field logic. Keeping the float prices and the display strings consistent
 * is up to whoever fills the object. Being Serializable, it can travel inside VipProducts' list.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;

public class VipPrice implements Serializable {
    private String id;
    private String name;
    private String image;
    private float preferential;
    private float price;

    /**
     * The show* strings are stored separately from the float price fields and are never derived
     * from them here.
     */
    private String showPrice;//展示的价格
    private String showUnit;//价格单位
    private String showOriginalPrice;

    /**
     * This is the only String field that starts non-null: it holds "vip_test" until
     * setHuawei_product_id replaces it, and passing null to that setter clears the default.
     */
    private String huawei_product_id ="vip_test" ;//华为商品id

    private String description;
    private int validity_period;

    public int getValidity_period() {
        return validity_period;
    }

    public void setValidity_period(int validity_period) {
        this.validity_period = validity_period;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private boolean is_promotion;

    private int validity_period_by_month;

    public VipPrice() {
    }

    public int getValidity_period_by_month() {
        return validity_period_by_month;
    }

    public void setValidity_period_by_month(int validity_period_by_month) {
        this.validity_period_by_month = validity_period_by_month;
    }

    /**
     * The getter uses the boolean is-prefix on a field that is already named is_promotion, which
     * gives the doubled isIs_ name.
     */
    public boolean isIs_promotion() {
        return is_promotion;
    }
    public void setIs_promotion(boolean is_promotion) {
        this.is_promotion = is_promotion;
    }

    public String getHuawei_product_id() {
        return huawei_product_id;
    }

    public void setHuawei_product_id(String huawei_product_id) {
        this.huawei_product_id = huawei_product_id;
    }

    public String getShowOriginalPrice() {
        return showOriginalPrice;
    }

    public void setShowOriginalPrice(String showOriginalPrice) {
        this.showOriginalPrice = showOriginalPrice;
    }
    public String getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public String getShowUnit() {
        return showUnit;
    }

    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public float getPrice() {
        return price;
    }
    public void setPrice(float price) {
        this.price = price;
    }

    public float getPreferential() {
        return preferential;
    }

    public void setPreferential(float preferential) {
        this.preferential = preferential;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
