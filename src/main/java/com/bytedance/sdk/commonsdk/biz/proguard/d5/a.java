package com.bytedance.sdk.commonsdk.biz.proguard.d5;

/**
 * What an ad is: its platform, its placement, its type and an extra value.
 */
public class a {
    private String platform;
    private String position;
    private String type;
    private String extra;

    /**
     * Platform name, e.g. "gdt".
     */
    public String a() {
        return platform;
    }

    /**
     * Placement, e.g. "splash".
     */
    public String b() {
        return position;
    }

    /**
     * Ad type, e.g. "native_small".
     */
    public String c() {
        return type;
    }

    public String d() {
        return extra;
    }

    public void e(String platform) {
        this.platform = platform;
    }

    public void f(String position) {
        this.position = position;
    }

    public void g(String type) {
        this.type = type;
    }

    public void h(String extra) {
        this.extra = extra;
    }
}
