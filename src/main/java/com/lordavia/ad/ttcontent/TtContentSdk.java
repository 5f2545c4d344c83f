/*
 * Implements g on top of the DJX short-drama SDK. v(application, config) must come first: it
 * stores both and rejects a config whose c() is empty. g(testMode) then initialises and starts the
 * SDK, while a() only runs an empty prepare(). When start completes, every registered e.a listener
 * is told the result three times, through b, then a, then c. d() supplies the drama fragment from
 * DramaManager, onDestroy destroys its widgets, and most other overrides do nothing.
 */
package com.lordavia.ad.ttcontent;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.sdk.commonsdk.biz.proguard.e5.c;
import com.bytedance.sdk.commonsdk.biz.proguard.e5.d;
import com.bytedance.sdk.commonsdk.biz.proguard.e5.e;
import com.bytedance.sdk.commonsdk.biz.proguard.e5.g;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.DJXSdkConfig;
import com.bytedance.sdk.djx.IDJXPrivacyController;
import com.bytedance.sdk.djx.model.DJXError;
import com.lordavia.userdatacollection.core.impl.DefaultUserDataCollection;

import java.util.ArrayList;
import java.util.List;

public class TtContentSdk implements g {
    private static final String LOG_TAG = "TTContents";
    private static final String PREFS_NAME = "tt_ad_options";
    private static final String KEY_AGREE_PRIVACY = "opt_agree_privacy";
    public static final String APP_ID = "YOUR_APP_ID";

    private Application application;
    /**
     * Set by v. checkConfig and initSdk both dereference it, as initSdk does with application, so
     * g must not run before v.
     */
    private c config;
    private int status;
    private boolean ready;
    /**
     * Becomes true once start completes, whether it succeeded or failed. f() reports this flag,
     * while ready holds the success value.
     */
    private boolean djxStarted = false;
    private boolean privacyAgreed = false;
    private boolean loaded = false;
    /**
     * Filled by c and emptied by s. Adding the same listener twice gets it notified twice, and
     * each s call removes one occurrence.
     */
    private final List<e.a> listeners = new ArrayList<>();
    final DefaultUserDataCollection userDataCollector = new DefaultUserDataCollection();

    /**
     * TextUtils.isEmpty treats null and "" alike, so either kind of app id throws a
     * RuntimeException before any SDK call is made.
     */
    private void checkConfig() {
        if (TextUtils.isEmpty(config.c())) {
            throw new RuntimeException(LOG_TAG + " init :Config_file_name must not be null!");
        }
    }

    private boolean isPrivacyAgreed(Application application) {
        return userDataCollector.isConsentGranted(application);
    }

    private void initSdk() {
        DJXSdkConfig sdkConfig = new DJXSdkConfig.Builder()
                .debug(false)//log开关
                .build();
        sdkConfig.setPrivacyController(new IDJXPrivacyController() {
            @Override
            public boolean isOnlyICPNumber() {
                return true;
            }
        });
        //初始化短剧SDK
        DJXSdk.init(application, config.c(), sdkConfig);
        // Both flags are set before listeners are notified, so a listener that calls f() inside
        // its callback already sees true.
        DJXSdk.start(new DJXSdk.StartListener() {
            @Override
            public void onStartComplete(boolean success, String msg, @Nullable DJXError djxError) {
                Log.d(LOG_TAG, "DJX Complete");
                Log.d(LOG_TAG, "DJX Start:" + success);
                Log.d(LOG_TAG, "DJX StartMsg:" + msg);
                Log.d(LOG_TAG, "DJX StartdjxError:" + djxError);
                djxStarted = true;
                ready = success;
                notifyInitResult(success);
                notifyStartResult(success);
                notifyReadyChanged(success);
            }

        });

    }

    /**
     * Called only from the start callback, with the same success value as the other two notifiers.
     */
    private void notifyInitResult(boolean result) {
        for(e.a l : listeners) {
            l.b(result);
        }
    }

    private void notifyStartResult(boolean result) {
        for(e.a l : listeners) {
            l.a(result);
        }
    }

    private void notifyReadyChanged(boolean ready) {
        for(e.a l : listeners) {
            l.c(ready);
        }
    }

    @Override
    public void v(@NonNull Application application, @NonNull c config) {
        this.application = application;
        this.config = config;
        checkConfig();
    }

    /**
     * testMode is ignored. Every call runs init and start again.
     */
    @Override
    public void g(boolean testMode) {
        initSdk();
    }

    @Override
    public void a() {


        this.prepare();
    }

    @Override
    public void c(@NonNull e.a listener) {
        listeners.add(listener);
    }

    @Override
    public void s(@NonNull e.a listener) {listeners.remove(listener);}

    @Override
    public boolean f() {
        return djxStarted;
    }

    @Override
    public boolean q() {
        return false;
    }

    @Override
    public void u(@NonNull Activity activity) {

    }

    @Override
    public void j(@NonNull Activity activity) {

    }

    @Override
    public void i(ViewGroup container) {

    }

    @Override
    public void t(ViewGroup container) {

    }

    @Override
    public void l(ViewGroup container) {

    }

    @Override
    public void b(ViewGroup container, String ID) {

    }

    @Override
    public void e(ViewGroup container, String ID) {

    }

    @Override
    public void o(ViewGroup container) {

    }

    @Override
    public void z(ViewGroup container, String ID) {

    }

    @Override
    public void y(ViewGroup container, String rootLayoutID) {

    }

    @Override
    public void r(@NonNull Activity activity) {

    }

    /**
     * DramaManager is a process-wide singleton, so this releases every widget it has created,
     * including those from any d() call.
     */
    @Override
    public void onDestroy() {
        DramaManager.getInstance().destroyWidgets();
    }

    @Override
    public void h(@NonNull d.g callback) {

    }

    @Override
    public void k(@NonNull d.g callback) {

    }

    @Override
    public void x(@NonNull d.g callback) {

    }

    @Override
    public void w(@NonNull d.g callback) {

    }

    /**
     * 实际理解为短剧Fragment
     */
    @Nullable
    @Override
    public Fragment d() {
        // Each call creates and tracks a new widget. It returns null when the SDK factory is
        // unavailable.
        return DramaManager.getInstance().createDramaFragment();
    }

    /**
     * 返回空
     */
    @Nullable
    @Override
    public Fragment p() {
        return null;
    }

    /**
     * The novel tab: a plain placeholder, as no novel content can be had here.
     */
    @Nullable
    @Override
    public Fragment n() {
        return new Fragment(R.layout.fragment_novel_placeholder);
    }

    /**
     * Ignores its listener. The list changes only through c and s.
     */
    @Override
    public void m(@NonNull e.a listener) {
    }


    private void prepare() {}

}
