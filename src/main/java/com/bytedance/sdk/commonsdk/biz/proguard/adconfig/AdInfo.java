/*
 * Plain holder for four string fields of one ad entry. getType and setType both use the name
 * field, and getName and setName both use the type field, so each value comes back through the
 * getter that matches its setter.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.adconfig;

/**
 * 广告详情
 */
public class AdInfo {
    private String type;
    private String name;
    private String url;
    private String code;

    public String getType() {
        return name;
    }

    public String getName() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getCode() {
        return code;
    }

    public void setType(String type) {
        this.name = type;
    }

    public void setName(String name) {
        this.type = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
