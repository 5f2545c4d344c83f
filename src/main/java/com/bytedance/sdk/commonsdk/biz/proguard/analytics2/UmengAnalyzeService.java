/*
 * Sends analytics events, profile sign-in and sign-out, and custom crash logs through the Umeng
 * SDK classes MobclickAgent, UMConfigure and UMCrash. Startup has two stages: preInit always
 * pre-initializes, and it calls initAnalytics only when the stored user-agreement flag is true;
 * otherwise initAnalytics must be called later. initAnalytics stores the Application as the
 * context that every event method passes to MobclickAgent, so that field stays null until then.
 * After init it logs two one-time events, channel and device OS, each guarded by a
 * SharedPreferences flag, and then posts an init event 500 ms later.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.analytics2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.bytedance.sdk.commonsdk.biz.proguard.analyze.BaseAnalyzeService;
import com.lordavia.analyze.LoginPlatform;
import com.lordavia.userdatacollection.core.impl.SharedPreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class UmengAnalyzeService extends BaseAnalyzeService {
    private Context context;
    /**
     * Guards initAnalytics so that its body runs at most once per instance.
     */
    private boolean initialized = false;

    // Reads the OS brand from Huawei's BuildEx when it is loaded by the boot class loader.
    public static String getOsBrand() {
        String brand = "android";
        Class<?> clz = null;
        try {
            clz = Class.forName("com.huawei.system.BuildEx");
            Method method = clz.getMethod("getOsBrand");
            ClassLoader loader = clz.getClassLoader();
            Log.i("Analyze", "AnalyzeService getOS classLoader: " + loader);

            // The brand is read only when the class has a non-null loader whose parent is null;
            // any other loader, a missing class or method, or any thrown error keeps the default
            // "android".
            if (loader != null && loader.getParent() == null) {
                Log.i("Analyze", "AnalyzeService getOS clz: " + method.invoke(clz));
                brand = method.invoke(clz).toString();
            }
        } catch (Throwable e) {
            Log.e("Analyze", "AnalyzeService getOS error. ", e);
        }
        return brand;
    }

    private boolean isUserAgreed(Application application) {
        // Reads the agreement flag that preInit checks; false is passed as the default when the
        // flag was never stored.
        return new SharedPreferenceStore(application, "udc_default_prefers").getBoolean("udc_user_has_agreed", false);
    }

    private void reportSdkInit() {
        logEvent("statistics", "sdk", "UM_SDK_Init");
    }

    private void recordApkChannel(String apkChannel, String analyzeChannel) {
        SharedPreferences sp = context.getSharedPreferences("umeng_analyze_service", Context.MODE_PRIVATE);
        // The flag key joins a fixed prefix with getKeySuffix(), so the event is sent once per
        // suffix; the flag is written only after logging, so an exception during logging leaves
        // the event to be retried on a later init.
        if (sp.getBoolean("is_event_apk_channel" + getKeySuffix(), false)) return;
        logEventWithParams("channel", new String[]{"apkChannel", apkChannel}, new String[]{"analyzeChannel", analyzeChannel});
        sp.edit().putBoolean("is_event_apk_channel" + getKeySuffix(), true).apply();
    }

    private void recordDeviceOs() {
        SharedPreferences sp = context.getSharedPreferences("umeng_analyze_service", Context.MODE_PRIVATE);
        if (sp.getBoolean("is_event_os" + getKeySuffix(), false)) return;
        String model = Build.MODEL;
        String os = getOsBrand();
        Log.i("Analyze", "AnalyzeService setOS  MODEL:" + model + ",os:" + os);
        logEventWithParams("device_os", new String[]{"model", model}, new String[]{"os", os});
        sp.edit().putBoolean("is_event_os" + getKeySuffix(), true).apply();
    }

    @Override
    public void logEventWithParams(String eventId, String[]... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Each array supplies key item[0] and value item[1]; extra elements are ignored, an array
        // shorter than two throws, and a repeated key keeps the last value; with no arrays an
        // empty map is still sent.
        for (String[] item : keyValues) {
            map.put(item[0], item[1]);
        }
        MobclickAgent.onEventObject(context, eventId, map);
    }

    @Override
    public void reportException(Throwable t, String level) {
        UMCrash.generateCustomLog(t, level);
    }

    @Override
    public void profileSignOff(LoginPlatform account) {
        MobclickAgent.onProfileSignOff();
    }

    @Override
    public void logEventValue(String eventId, String key, float value) {
        Map<String, Object> map = new HashMap<>();
        // The float is boxed to Float and sent as the single event attribute.
        map.put(key, value);
        MobclickAgent.onEventObject(context, eventId, map);
    }

    @Override
    public void profileSignIn(LoginPlatform account, String userId) {
        // The provider name is account.toString(), so a null account throws here.
        MobclickAgent.onProfileSignIn(account.toString(), userId);
    }

    @Override
    public void logEvent(String eventId, String key, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEventObject(context, eventId, map);
    }

    public void initAnalytics(Application application, String apkChannel, String appKey) {
        if (initialized) return;
        // The flag is set before any work, so a second call returns immediately even if a later
        // step throws.
        initialized = true;

        context = application;
        String analyzeChannel = getChannel();
        boolean isDebug = isLogEnabled();

        //设置是否开启日志
        UMConfigure.setLogEnabled(isDebug);
        //友盟初始化
        UMConfigure.submitPolicyGrantResult(application, true);

        UMConfigure.init(application, appKey, analyzeChannel, UMConfigure.DEVICE_TYPE_PHONE, "");
        String[] deviceInfo = UMConfigure.getTestDeviceInfo(context);
        // Only the first two entries of the returned array are read, and they are only logged.
        Log.i("Analyze", "AnalyzeService umeng deviceinfo device_id:" + deviceInfo[0] + ",mac:" + deviceInfo[1]);

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        recordApkChannel(apkChannel, analyzeChannel);
        recordDeviceOs();
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the init event goes out 500 ms after the two one-time events.
        new Handler().postDelayed(this::reportSdkInit, 500);
    }

    public void preInit(Application application, String appKey) {
        final String analyzeChannel = getChannel();
        UMConfigure.preInit(application, appKey, analyzeChannel);
        // Without stored agreement only pre-initialization happens, and the context stays unset.
        if (isUserAgreed(application)) {
            initAnalytics(application, analyzeChannel, appKey);
        }
    }
}
