package com.lordavia.userdatacollection.core.utils;

import android.content.Context;
import android.content.Intent;

import com.lordavia.electrodrumpad.activitys.AppDetailWebActivity;

/**
 * In-app browser for the user agreement, the privacy policy and the questionnaire. It is the
 * app's web page screen (AppDetailWebActivity) under this module's name.
 */
public class WebViewActivity extends AppDetailWebActivity {

    public static void start(Context context, String url) {
        start(context, url, null);
    }

    /**
     * Opens the url; a non-empty title replaces the screen title.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
