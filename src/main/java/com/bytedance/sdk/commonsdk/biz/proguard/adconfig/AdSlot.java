/*
 * Lowercase string keys for ad slot formats. Five of them share their text with AdScene constants,
 * so a scene key and a slot key can be equal strings.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.adconfig;

public class AdSlot {
    public static final String BANNER = "banner";
    public static final String INTERSTITIAL = "interstitial";
    public static final String REWARD = "reward";
    public static final String SPLASH = "splash";
    public static final String NATIVE_SMALL = "native_small";
    public static final String NATIVE_MIDDLE = "native_middle";
    public static final String NATIVE_BIG = "native_big";
    public static final String FLOAT_BUTTON = "float_button";
    public static final String INTERSTITIAL_WINDOW = "interstitial_window";
}
