package com.bytedance.sdk.commonsdk.biz.proguard.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;

import java.util.List;

public class MarketUtils {

    public static final String PLAY_STORE_DETAILS_URL = "https://play.google.com/store/apps/details?id=";

    public static final String PLAY_STORE_SEARCH_URL = "https://play.google.com/store/search?q=pub:";

    public static final String MARKET_SEARCH_URL = "market://search?q=pub:";
    public static final String MARKET_DETAILS_URL = "market://details?id=";

    /**
     * 尝试用Play Store客户端打开安装指定包名的APP
     */
    public static void openMarketDetails(Activity context, String packageName) {
        launchMarket(context, MARKET_DETAILS_URL, packageName);
    }

    private static void launchMarket(Activity context, String dir, String packageName) {
        String url = dir + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Lists every activity able to handle the market link; an empty list leads straight to the
        // web fallback.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        boolean marketFound = false;

        // 找出是否有Google的商店应用
        for (ResolveInfo info : activities) {
            if (info.activityInfo.packageName.equals("com.android.vending")) {
                intent.setPackage("com.android.vending");
                marketFound = true;
                break;
            }
        }

        if (marketFound) {//可以用Google的Play Store打开的
            context.startActivityForResult(intent, 104);
        } else {//利用WEB打开
            // 使用Web页面打开指定App的详情页面，或者搜索页面
            if (dir.contains("search")) {
                // MARKET_SEARCH_URL contains "search", so openDeveloperSearch gets the web search
                // page, while details links get the web details page.
                url = PLAY_STORE_SEARCH_URL + packageName;
            } else {
                url = PLAY_STORE_DETAILS_URL + packageName;
            }
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivityForResult(intent2, 104);
        }
    }

    private static void launchPlayStore(Activity context, String dir, String packageName) {
        String marketUrl = MARKET_DETAILS_URL + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(marketUrl));
        // Unlike launchMarket, any handler of the market link is accepted here, so a store other
        // than the Play Store may open it.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivityForResult(intent, 103);
        } else {
            String webUrl = PLAY_STORE_DETAILS_URL + packageName;
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            context.startActivityForResult(intent2, 103);
        }
    }

    /**
     * 评论应用
     */
    public static void rateApp(Activity context) {
        // 记录已经评论的状态
        SharedPreferences prefs = context.getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The flag is written and broadcast before the store opens, so it stays set even if the
        // user leaves without rating; the "168" suffix must match the key in hasRated.
        editor.putBoolean(PrefKeys.IS_COMMENTED_KEY + "168", true);
        editor.apply();
        LocalBroadcasts.sendCommented();
        launchPlayStore(context, MARKET_DETAILS_URL, context.getPackageName());
    }

    /**
     * True once rateApp has stored the commented flag.
     */
    public static boolean hasRated(Activity context) {
        SharedPreferences prefs = context.getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
        // Returns false until rateApp has run on this install.
        return prefs.getBoolean(PrefKeys.IS_COMMENTED_KEY + "168", false);
    }

    public static void openWebsite(Activity context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://app-home.example/"));
        context.startActivityForResult(intent, 105);
    }


    public static void openDeveloperSearch(Activity context) {
        launchMarket(context, MARKET_SEARCH_URL, "Example Publisher");
    }

    public static String getStoreUrl() {
        return "https://sj.qq.com/myapp/detail.htm?apkName=com.lordavia.electrodrumpad";
    }
}
