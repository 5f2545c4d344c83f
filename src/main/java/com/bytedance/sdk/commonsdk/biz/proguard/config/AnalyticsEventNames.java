/*
 * Holds fixed Chinese-language string labels, one constant per action or screen, grouped by
 * feature: sharing, the lucky wheel, logo and ad removal, screens, audio and video actions, Pro
 * download prompts and comment prompts.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.config;

public class AnalyticsEventNames {
    /**
     * Callers receive the value text, not the constant name, so editing a value changes the label
     * while callers still compile.
     */
    public static final String SHARE_GOOGLE_PLUS = "Google+分享";
    public static final String SHARE_FACEBOOK = "Facebook分享";
    public static final String SHARE_VIDEO = "分享视频";

    public static final String SPIN_LUCKY_WHEEL = "转动抽奖盘";
    public static final String CONVERT_REMOVE_LOGO= "转换时-移除logo";

    public static final String CLOSE_AD_REMOVE_AD = "关闭广告-移除ad";

    public static final String SETTINGS_REMOVE_LOGO = "设置-移除logo";
    public static final String SETTINGS_REMOVE_AD = "设置-移除ad";

    public static final String MAIN_PAGE = "主界面";

    public static final String SETTINGS_PAGE = "设置界面";
    public static final String AUDIO_LIST_PAGE = "音频列表界面";
    public static final String LOTTERY_PAGE = "抽奖界面";

    /**
     * Video detail and video list screens have separate labels, as do the delete and share actions
     * further down.
     */
    public static final String VIDEO_DETAIL_PAGE = "视频详情";

    public static final String VIDEO_LIST_PAGE = "视频列表";

    public static final String SAVE_AS_VIDEO = "保存为视频";

    public static final String CLICK = "点击";

    /**
     * Audio detail actions share one prefix before the hyphen, the same pattern the settings and
     * ad-close labels use.
     */
    public static final String AUDIO_DETAIL_SHARE = "音频详情-分享";
    public static final String AUDIO_DETAIL_DELETE = "音频详情-删除";
    public static final String AUDIO_DETAIL_SET_AS_RINGTONE = "音频详情-设置为铃声";

    public static final String DETAIL_VIDEO_DELETE = "详情视频删除";
    public static final String DETAIL_VIDEO_SHARE = "详情视频分享";
    public static final String LIST_VIDEO_DELETE = "列表视频删除";
    public static final String LIST_VIDEO_SHARE = "列表视频分享";

    /**
     * The three Pro download labels differ only in their prefix.
     */
    public static final String CLOSE_AD_PRO_DOWNLOAD = "关闭广告-Pro下载";

    public static final String SETTINGS_PRO_DOWNLOAD = "设置-Pro下载";

    public static final String REMOVE_LOGO_PRO_DOWNLOAD = "移除logo-Pro下载";

    public static final String SETTINGS_OTHER_APP = "设置-其他APP";

    public static final String SETTINGS_GET_COUPON = "设置-获取优惠码";

    /**
     * The four comment labels share one prefix and differ in the part after the hyphen.
     */
    public static final String REMOVE_COMMENT_SETTINGS = "去评论-设置";

    public static final String REMOVE_COMMENT_POPUP = "去评论-弹窗";

    public static final String REMOVE_COMMENT_UNLOCK = "去评论-解锁";

    public static final String REMOVE_COMMENT_EXIT = "去评论-退出";

    public static final String SHARE = "分享";

    public static final String TWITTER_SHARE = "Twitter分享";
}
