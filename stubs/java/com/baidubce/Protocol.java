package com.baidubce;

/**
 * Stand-in for the Baidu BCE SDK's Protocol (com.baidubce:bce-android-sdk, not served by Maven
 * Central): the scheme used to reach an endpoint given without one.
 */
public enum Protocol {
    HTTP, HTTPS;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
