package com.lordavia.push.umeng;

import android.content.Context;
import android.content.Intent;

import com.lordavia.electrodrumpad.activitys.AppDetailWebActivity;

/**
 * Web page opened from a push message. It is the app's web page screen (AppDetailWebActivity)
 * under the push module's name.
 */
public class PushWebActivity extends AppDetailWebActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PushWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
