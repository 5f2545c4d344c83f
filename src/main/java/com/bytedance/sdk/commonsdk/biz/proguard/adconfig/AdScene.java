/*
 * Lowercase string keys for ad scenes, held as constants with no behaviour. Five of them
 * (interstitial, reward, splash, float_button, interstitial_window) carry the same text as the
 * AdSlot constants of the same name, so those pairs compare equal as strings.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.adconfig;

public class AdScene {
    public static final String MAIN_BANNER = "main_banner";
    public static final String INTERSTITIAL = "interstitial";
    public static final String REWARD = "reward";
    public static final String SPLASH = "splash";
    public static final String FLOAT_BUTTON = "float_button";
    public static final String SETTING_PAGE = "setting_page";
    public static final String EXIT_MENU = "exit_menu";
    public static final String INTERSTITIAL_WINDOW = "interstitial_window";
    public static final String PREVIEW_BANNER = "preview_banner";
    public static final String EDITOR_BANNER = "editor_banner";
    public static final String ITEM_LIST = "item_list";
    public static final String ITEM_LIST_BIG = "item_list_big";
}
