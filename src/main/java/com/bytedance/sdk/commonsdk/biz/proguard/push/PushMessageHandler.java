/*
 * Parses a push message as JSON and acts on it. handleMessage reads display_type, then the body's
 * after_open, url, activity and custom fields and the optional extra object. It dispatches on
 * after_open to open a URL, start a named activity, pass the custom text to showNotification, or
 * launch the app. Subclasses supply showNotification. The other methods can also be called
 * directly, and passing true as a disabled flag makes that method return at once.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lordavia.push.umeng.PushWebActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushMessageHandler {

    private static final String TAG = "AcmePushService";

    /**
     * 展示通知
     * @param context 上下文
     * @param msg 消息体
     */
    public abstract void showNotification(final Context context, final String msg );

    /**
     * 处理消息
     * @param context 上下文
     * @param medssage 消息字符串
     */
    public void handleMessage(final Context context, final String medssage) {
        JSONObject json;
        try {
            // Invalid JSON is logged and the message is dropped.
            json = new JSONObject(medssage);
        } catch (JSONException e) {
            Log.e(TAG, "handleMessage  json error .", e);
            return;
        }

        // optString returns "" for an absent key, so missing fields reach the checks below as
        // empty strings.
        String displayType = json.optString("display_type");

        JSONObject bodyJson;
        try {
            // Unlike the other fields, body is required: getJSONObject throws when it is missing
            // or not an object, and the message is then dropped.
            bodyJson = json.getJSONObject("body");
        } catch (JSONException e) {
            Log.e(TAG, "handleMessage  bodyJson error .", e);
            return;
        }

        String after_open = bodyJson.optString("after_open");
        String url = bodyJson.optString("url");
        String activity = bodyJson.optString("activity");
        String custom = bodyJson.optString("custom");


        // extra:自定义参数
        JSONObject extraJson;
        try {
            // extra is optional: a missing or non-object extra is logged and leaves extraMap null,
            // which openActivity and openApp then skip.
            extraJson = json.getJSONObject("extra");
        } catch (JSONException e) {
            Log.e(TAG, "handleMessage extraJson error .", e);
            extraJson = null;
        }

        Map<String, String> extraMap = null;
        if (extraJson != null) {
            extraMap = new HashMap<String, String>();
            Iterator<String> keys = extraJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is flattened to a string with optString, so a number or nested object
                // arrives as text; for example, 5 becomes "5".
                extraMap.put(key, extraJson.optString(key));
            }
        }

        // An empty after_open does nothing. With display_type "notificationpullapp" the message is
        // only logged, whatever after_open holds, and an unrecognized after_open value is ignored.
        if (!TextUtils.isEmpty(after_open)) {
            // notificationpullapp 类型只记录日志，不做处理
            if ("notificationpullapp".equals(displayType)) {
                Log.d(TAG, "notificationpullapp");
            } else {
                if (TextUtils.equals("go_url", after_open)) {
                    openUrl(context, url);
                } else if (TextUtils.equals("go_activity", after_open)) {
                    // The disabled flag is passed as false from dispatch, so the action always
                    // runs.
                    openActivity(context, activity, extraMap, false);
                } else if (TextUtils.equals("go_custom", after_open)) {
                    handleCustomAction(context, custom);
                } else if (TextUtils.equals("go_app", after_open)) {
                    openApp(context, extraMap, false);
                }
            }
        }




    }

    /**
     * 打开应用
     * @param context 上下文
     * @param extraMap extra参数键值对
     * @param disabled 是否禁用此功能
     */
    public void openApp(final Context context, final Map<String, String> extraMap, final boolean disabled) {
        if(disabled) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the app has no launcher activity; that case
        // is logged and nothing starts.
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if(intent == null) {
            Log.e(TAG, "找不到应用: " + context.getPackageName());
            return;
        }
        intent.setPackage(null);
        // NEW_TASK is required because the context may be an application or service context, which
        // cannot start an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Null keys are skipped, while null values are still put.
                if(key != null) {
                    intent.putExtra(key, value);
                }
            }
        }
        // Put after the extras, so it replaces any extra that also uses the key "openSource".
        intent.putExtra("openSource","通知");
        Log.i(TAG, "启动应用: " + context.getPackageName() + " extra:" + intent.getExtras());
        context.startActivity(intent);
    }

    /**
     * 打开活动
     * @param context 上下文
     * @param activity activity类名
     * @param extraMap extra参数键值对
     * @param disabled 是否禁用此功能
     */
    public void openActivity(final Context context, final String activity, final Map<String, String> extraMap, final boolean disabled) {
        if (disabled){
            return;
        }
        Intent intent = new Intent();
        // A null or blank class name does nothing. The trim only tests for blankness; setClassName
        // receives the untrimmed name.
        if (activity != null && !TextUtils.isEmpty(activity.trim())) {
            intent.setClassName(context, activity);
            // Only a non-activity context needs NEW_TASK; from an activity, the new screen joins
            // the caller's task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (extraMap != null) {
                for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key != null) {
                        intent.putExtra(key, value);
                    }
                }
            }
            Log.i(TAG, "openActivity: " + activity + " extra:" + intent.getExtras());
            // startActivity throws ActivityNotFoundException when no such activity is declared,
            // and that exception propagates to the caller.
            context.startActivity(intent);
        }
    }
    /**
     * 打开Url地址（内置Webview打开）
     * @param context 上下文
     * @param url 要打开的url地址
     */
    public void openUrl(final Context context, final String url) {
        // Hands the URL to PushWebActivity.start; from handleMessage this may be "" when the body
        // had no url field.
        PushWebActivity.start(context, url);
    }

    /**
     * 处理自定义消息
     * @param context 上下文
     * @param msg 回调消息字符串
     */
    public void handleCustomAction(final Context context, final String msg) {
        // The custom text goes to the subclass's showNotification, and it is "" when the body had
        // no custom field.
        showNotification(context, msg );
        Log.i(TAG, "dealWithCustomAction: " + msg);
    }

    /**
     * 将Extra数据放入Intent
     * @param intent 原始Intent对象
     * @param extraMap Extra参数键值对
     */
    public Intent handleIntent (Intent intent, Map<String, String> extraMap) {
        // With a null intent or map, the intent is returned unchanged, possibly null.
        if(intent != null && extraMap != null) {
            Iterator<Map.Entry<String, String>> iterator = extraMap.entrySet().iterator();
            // An empty Bundle is attached first when the intent has none, so getExtras is non-null
            // afterwards even for an empty map.
            if(intent.getExtras() == null) {
                intent.putExtras(new Bundle());
            }
            while (iterator.hasNext()) {

                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Null keys are skipped here too, the same way openApp and openActivity skip them.
                if(key != null ) {
                    intent.putExtra(key, value);
                }
            }
            Log.i(TAG, "handleIntent: " + intent.getExtras());
        }
        return intent;
    }

}
