/*
 * Adds a status code and a show mode on top of AdBase. showMode starts at MODE_SECOND (2), and
 * neither setter checks its argument against the constants.
 */
package com.lordavia.ad.base;

public abstract class BaseAdConfig extends AdBase {

    public final static int MODE_FIRST = 1;
    public final static int MODE_SECOND = 2;

    protected int status;
    protected int showMode = MODE_SECOND;

    public int getStatus() {
        return status;
    }

    protected int getShowMode() {
        return showMode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }
}
