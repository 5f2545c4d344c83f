/*
 * Serializable holder for a privateKey string and a urlValidTime string. urlValidTime is kept as
 * text, so any numeric use must parse it, and the fixed serialVersionUID keeps serialized copies
 * compatible across builds.
 */
package com.lordavia.electrodrumpad.entity.http;

import java.io.Serializable;

public class HuaweiCDNKey implements Serializable {
    private static final long serialVersionUID = 1L;
    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getUrlValidTime() {
        return urlValidTime;
    }

    public void setUrlValidTime(String urlValidTime) {
        this.urlValidTime = urlValidTime;
    }

    private String privateKey;
    private String urlValidTime;


}
