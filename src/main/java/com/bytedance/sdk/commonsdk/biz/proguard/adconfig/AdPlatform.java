/*
 * String keys for ad networks, each a short lowercase identifier held as a public constant. There
 * is no behaviour here; callers compare or pass these values as plain strings.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.adconfig;

public class AdPlatform {
    public static final String GDT = "gdt";
    public static final String TT = "tt";
    public static final String TT_GROMORE = "tt_gromore";
    public static final String BAIDU = "baidu";
    public static final String VLION = "vlion";
    public static final String JD = "jd";
    public static final String ADMOB = "admob";
    public static final String TUIA = "tuia";
    public static final String KAIJIA = "kaijia";
    public static final String XIAOMI = "xiaomi";
    public static final String ADHUB = "adhub";
    public static final String HUAWEI = "huawei";
    public static final String VIVO = "vivo";
    public static final String OPPO = "oppo";
    public static final String INMOBI = "inmobi";
    public static final String MOPUB = "mopub";
    public static final String FACEBOOK = "facebook";
    public static final String MINTEGRAL = "mintegral";
    public static final String MOBILE = "mobile";
    public static final String REAPER = "reaper";
    public static final String CMCC = "cmcc";
    /**
     * ANY is the only key that is not a lowercase word; it holds a single asterisk.
     */
    public static final String ANY = "*";
}
