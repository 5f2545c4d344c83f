/*
 * Shows the launch screen and decides when to leave it for SuperActivity. onCreate asks
 * privacyHelper for consent; once the user agrees it runs first-launch setup after 300 ms, then
 * waits for the ad configuration (by broadcast, or a 2 s fallback) before the permission and
 * once-a-day notification prompts that lead to loadSplashAd. loadSplashAd starts initAppData on a
 * background thread when the main screen is to be opened, and may show a strategy-chosen splash ad
 * in the container. Leaving goes through skipToNext, which acts only when nextActivityOpening,
 * isSplashAdOpened and isShowingAd are false and onInitFinished has cleared initThread. The ad
 * callbacks, handler runnables and lifecycle methods each clear one of these conditions and call
 * skipToNext again.
 */
package com.lordavia.electrodrumpad.activitys;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.c;
import com.bytedance.sdk.commonsdk.biz.proguard.consent.ConsentApi;
import com.bytedance.sdk.commonsdk.biz.proguard.t5.a;
import com.lordavia.ad.AbstractStrategyAd;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.AbstractSplashAd;
import com.lordavia.ad.base.AdBase;
import com.lordavia.ad.base.BaseAdConfig;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.PushHelper;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.engine.entity.SoundPacket;
import com.lordavia.electrodrumpad.entity.User2;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.pay.core.PayCenter;
import com.lordavia.pay.core.dto.PayResult;
import com.lordavia.userdatacollection.core.entiy.UpdateData;
import com.lordavia.userdatacollection.core.impl.DefaultUserDataCollection;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SplashActivity extends BaseActivity implements a {
    private static final String TAG = "SplashActivity";
    /**
     * Created when the activity is constructed, so it posts to the main thread. The delayed
     * runnables below are posted here, which keeps the state flags they touch on that thread, and
     * removeCallbacks cancels them by object identity.
     */
    private Handler handler = new Handler();
    /**
     * Fallback wait used by scheduleSkip when no ad will be shown, the ad has nothing to fill, or
     * the configuration broadcast has not arrived yet.
     */
    private static final int SPLASH_DELAY_MS = 2000; // 闪屏等待时间
    /**
     * How long adTimeoutRunnable waits after scheduleAdTimeout, counted from each onAdSelected
     * call.
     */
    private static final int SPLASH_TIMEOUT_MS = 5000; // 闪屏等待时间
    /**
     * Non-null from the start of initAppData until the runnable posted by onInitFinished clears
     * it, and skipToNext does nothing while it is set. If initAppData is never started, it stays
     * null and skipToNext can finish at once.
     */
    private Thread initThread;
    private View loadingView;
    private LinearLayout splashLayout;
    /**
     * The ad container is held weakly; loadSplashAd falls back to a plain timed skip when the
     * reference is missing or cleared.
     */
    private WeakReference<ViewGroup> adContainerRef;
    /**
     * When this is the launching intent's action, onCreate clears startMainAfterFinished. The
     * splash then uses the "splash2" strategy, skips initAppData and finishes without starting
     * SuperActivity.
     */
    public static final String ACTION_RESUME_SPLASH_SHOW = "MVT_ACTION_RESUME_SPLASH_SHOW";
    /**
     * Set just before SuperActivity is started. Several paths call skipToNext, and this stops a
     * second start.
     */
    private boolean nextActivityOpening = false;
    /**
     * Set by the listener's c() callback and by one platform's failure path; while it is true
     * skipToNext returns early. adOpenedRunnable or onResume clears it and then calls skipToNext.
     */
    private boolean isSplashAdOpened;
    /**
     * Non-null only while waitForConfigThenProceed is waiting for the configuration broadcast;
     * onDestroy unregisters it if it is still set.
     */
    private BroadcastReceiver configReceiver;
    /**
     * Matched in onRequestPermissionsResult so only the result of requestMissingPermissions is
     * handled there.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1024;
    private static final int AD_WAIT_MS = 3000;
    /**
     * True for a normal launch and false for ACTION_RESUME_SPLASH_SHOW. It decides whether
     * initAppData runs, which strategy name is used and whether skipToNext starts SuperActivity.
     */
    private boolean startMainAfterFinished = true;
    /**
     * Read in loadSplashAd and applied to the ad container later, inside the listener's h()
     * callback.
     */
    private int adBackgroundColor = 0;
    /**
     * Source of the consent prompt in onCreate and of the privacy update fetch on first launch.
     */
    private ConsentApi privacyHelper = new DefaultUserDataCollection();
    /**
     * Set just before the notification settings screen is opened, so onResume knows to continue
     * with loadSplashAd.
     */
    private boolean returnFromNotificationSettings;
    /**
     * Created in loadSplashAd only when an ad is to be shown. It is paused, resumed and destroyed
     * with the activity lifecycle.
     */
    private AbstractStrategyAd splashAd;

    /**
     * Set when the permission dialog sends the user to the app details screen; onResume clears it
     * and continues with loadSplashAd.
     */
    private boolean returnFromAppSettings = false;

    /**
     * 恢复内购
     */
    private void restorePurchases() {
        // Called from the initAppData thread only when a stored user exists. Both outcomes end in
        // onInitFinished: a successful restore first refreshes the user through fetchUserInfo, and
        // any other status goes straight on so the splash is not held up.
        PayCenter.getInstance().restorePurchases(this, new PayCenter.PayResultCallback() {
            @Override
            public void onResult(PayResult r) {
                if (r.getResult() == PayResult.ResultStatus.SUCCESS) {
                    Logger.info("自动补单成功，刷新信息");
                    fetchUserInfo(false);
                } else {
                    onInitFinished();
                }
            }
        });

    }

    /**
     * Both onNext and onError end in onInitFinished, so the splash waits for this request but not
     * for its success. onInitFinished posts to the main-thread handler, so the thread that
     * delivers these callbacks does not matter for the state flags.
     */
    private void fetchUserInfo(boolean reset) {
        //请求用户信息
        UserRepository.getInstance().fetchUserInfo().
                subscribe(new Observer<ResponseResult<User2>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("SplashActivity getUser onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<User2> userResponseResult) {
                        if (userResponseResult.getCode() == 0) {
                            User2 freshUser = userResponseResult.getData();
                            //保留当前的头像
                            String current_head_portrait = UserRepository.getInstance().getUser().getHead_portrait();
                            UserRepository.getInstance().deleteUserFile();
                            freshUser.setHead_portrait(current_head_portrait);
                            UserRepository.getInstance().saveUser(freshUser);
                        }
                        // Also reached for a non-zero code, so a refused response ends
                        // initialization instead of stalling the splash.
                        onInitFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.warn("SplashActivity getUser onError.", e);
                        onInitFinished();
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("SplashActivity getUser onSubscribe.");
                    }
                });
    }

    /**
     * True from the moment loadSplashAd commits to an ad until video start, failure, the timeout
     * or the fallback runnable clears it. While it is true, skipToNext waits even after
     * initialization has finished.
     */
    private boolean isShowingAd = false;
    /**
     * Fallback posted by scheduleSkip. It clears isShowingAd first because onNoAd leaves that flag
     * set, and skipToNext would otherwise return without leaving.
     */
    private Runnable skipToNextRunnable = new Runnable() {
        @Override
        public void run() {
            isShowingAd = false;
            skipToNext();
        }
    };
    /**
     * Runs SPLASH_TIMEOUT_MS after an ad is selected and only moves on when an ad was loaded but
     * never shown; when getCurrentAd is null it does nothing.
     */
    private Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (splashAd != null && splashAd.getCurrentAd() != null && !splashAd.getCurrentAd().isShown()) {
                cancelPendingSkip();
                isShowingAd = false;
                skipToNext();
            }
        }
    };
    /**
     * Posted one second after the ad reports opening. It acts only if the flag is still set,
     * because onResume may already have cleared it and moved on; onPause removes it when the app
     * goes to the background.
     */
    private Runnable adOpenedRunnable = new Runnable() {
        @Override
        public void run() {
            if (isSplashAdOpened) {
                isSplashAdOpened = false;
                skipToNext();
            }
        }
    };

    /**
     * Example: an ad starts playing while initAppData is still running. The video-start callback
     * clears isShowingAd and calls this, but initThread is set, so nothing happens. When
     * onInitFinished later clears initThread and calls again, SuperActivity starts and the splash
     * finishes.
     */
    private void skipToNext() {
        Log.i(TAG, "SplashAd splashActivity skipToNext isShowingAd:" + isShowingAd + ",nextActivityOpening:" + nextActivityOpening + ",mIsSplashAdOpened:" + isSplashAdOpened
                + ",mInitAppDataThread:" + initThread + ",startMainAfterFinished:" + startMainAfterFinished);
        if (nextActivityOpening) return;
        if (isSplashAdOpened) {
            return;
        }
        if (isShowingAd) return;
        SuperActivity.forceCloseAfterSplash = false;
        // Without this, the splash would leave before the cache work and purchase restore finish.
        // Returning silently is acceptable because onInitFinished calls this again.
        if (initThread == null) {
            if (!isDestroyed()) {
                if (startMainAfterFinished) {
                    nextActivityOpening = true;
                    // Static, so the direction recorded from the splash layout is still readable
                    // after this activity has finished.
                    lastLayoutDirection = splashLayout.getLayoutDirection();
                    startActivity(new Intent(this, SuperActivity.class));

                }
                // Runs even when startMainAfterFinished is false, so the resume-style splash also
                // fades out as it finishes.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            finish();
        }
    }


    private void cancelPendingSkip() {
        handler.removeCallbacks(skipToNextRunnable);
    }

    private void cancelAdTimeout() {
        handler.removeCallbacks(adTimeoutRunnable);
    }

    /**
     * Example: on the first launch the configuration is not loaded yet, so the receiver is
     * registered and a 2 s skip is armed. If the broadcast arrives first, the skip is cancelled
     * and the permission flow continues. If the 2 s pass first, skipToNext finds initThread still
     * null and opens SuperActivity with no ad, and the receiver stays registered until onDestroy.
     */
    private void waitForConfigThenProceed() {
        if (AdManager.getInstance().isConfigurationLoaded()) {
            checkPermissionsAndProceed();
        } else {
            // A receiver that already exists is reused rather than replaced, so the configReceiver
            // field keeps pointing at the registered instance.
            if (configReceiver == null) {
                configReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Unregistering here means a repeated broadcast cannot restart the flow.
                        // Clearing the field stops onDestroy from unregistering a second time,
                        // which Android rejects with IllegalArgumentException.
                        unregisterReceiver(configReceiver);
                        configReceiver = null;
                        cancelPendingSkip();
                        checkPermissionsAndProceed();
                    }
                };
            }
            registerReceiver(configReceiver, new IntentFilter("com.lordavia.ad.action.configuration.load"));
            scheduleSkip(SPLASH_DELAY_MS);
        }
    }

    /**
     * On M and above, a false result from the u5 check leads to requestMissingPermissions, and any
     * other result goes straight to the notification step. Below M only the notification step
     * runs. Each branch ends in loadSplashAd through a different wrapper.
     */
    private void checkPermissionsAndProceed() {
        // 检查敏感权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!com.bytedance.sdk.commonsdk.biz.proguard.u5.a.b().o()) {

                requestMissingPermissions();
            } else if (com.bytedance.sdk.commonsdk.biz.proguard.u5.a.b().o()) {
                ensureNotificationPermission(() -> loadAdAfterNotificationGranted());
            }
        } else {
            ensureNotificationPermission(() -> loadAdAfterLegacyPermissions());
        }
    }

    /**
     * Collects the permissions from getAllPermissions that are not granted. If none are missing,
     * the flow moves to the notification step. If some are missing, the system request is made at
     * most once per calendar day and its answer arrives in onRequestPermissionsResult; on other
     * days the flow goes on without asking.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions() {
        List<String> allPers = getAllPermissions();
        List<String> deniedPers = new ArrayList<>();
        for (String per : allPers) {
            if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                deniedPers.add(per);
            }
        }
        if (deniedPers.size() == 0) { // 权限都已经有了，加载对应的数据。
            ensureNotificationPermission(() -> loadAdAfterPermissions());
        } else {
            boolean shouldRequest = shouldRequestPermissionsToday();
            if (shouldRequest) {
                String[] deniedPerArray = new String[deniedPers.size()];
                deniedPers.toArray(deniedPerArray);
                requestPermissions(deniedPerArray, REQUEST_CODE_PERMISSIONS);
            } else {
                ensureNotificationPermission(() -> loadAdAfterNotificationSkipped());
            }
        }
    }

    /**
     * Limits the notification prompt to once per local calendar day, using its own key in
     * app_options. On a day that was already recorded, onGranted runs immediately. The default of
     * 0 falls on a day long past, so the first call ever reaches the check below. Choosing OK
     * leaves for the settings screen without running onGranted; onResume then calls loadSplashAd
     * directly.
     */
    private void ensureNotificationPermission(Runnable onGranted) {
        SharedPreferences sp = getSharedPreferences("app_options", MODE_PRIVATE);
        String spName = "last_request_notification_permission";
        long lastRequestTime = sp.getLong(spName, 0);
        long now = System.currentTimeMillis();
        //获取当前日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date currentDate = new Date(now);
        Date lastRequestDate = new Date(lastRequestTime);

        //判断是否同一天
        boolean isSameDay = simpleDateFormat.format(currentDate).equals(simpleDateFormat.format(lastRequestDate));
        if (isSameDay) {//同一天
            //如果已经申请过，那么直接跳过
            onGranted.run();
            return;
        } else {
            // The time is recorded before the dialog is shown, so leaving the app or declining
            // still counts as today's request.
            SharedPreferences.Editor edit = sp.edit();
            edit.putLong(spName, now);
            edit.apply();
        }

        if (!c.a(this)) {
            // A dialog cannot be attached to the window of a destroyed activity. In that case
            // onGranted is also skipped, because there is no screen left to continue.
            if (isDestroyed()) return;
            new AlertDialog.Builder(this)
                    .setMessage(R.string.note_need_notification_permission)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The settings screen is opened from a posted runnable, after the
                            // click handling has returned. The flag is set first so that onResume
                            // sees it when the user comes back.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    returnFromNotificationSettings = true;
                                    com.bytedance.sdk.commonsdk.biz.proguard.o5.d.b(SplashActivity.this);
                                }
                            }, 0);
                        }
                    }).setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onGranted.run();
                        }
                    }).show();

        } else {
            onGranted.run();
        }
    }


    /**
     * Returns true at most once per local calendar day, and records the current time at that
     * moment. Calling it therefore uses up the day's request whether or not the request is then
     * made. On the same day it returns false, so a user who declined is not asked again until the
     * date changes.
     */
    private boolean shouldRequestPermissionsToday() {
        SharedPreferences sp = getSharedPreferences("app_options", MODE_PRIVATE);
        long lastRequestTime = sp.getLong("last_request", 0);

        long now = System.currentTimeMillis();

        //获取当前日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date currentDate = new Date(now);
        Date lastRequestDate = new Date(lastRequestTime);

        //判断是否同一天
        boolean isSameDay = simpleDateFormat.format(currentDate).equals(simpleDateFormat.format(lastRequestDate));
        if (isSameDay) {//同一天
            //如果已经申请过，那么直接跳过
            return false;
        }

        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("last_request", now);
        edit.apply();
        return true;
    }


    /**
     * Defaults to LTR until skipToNext copies the splash layout's direction into it just before
     * starting SuperActivity.
     */
    public static int lastLayoutDirection = View.LAYOUT_DIRECTION_LTR;

    /**
     * 切后台时
     */
    @Override
    protected void onPause() {
        // Pausing the ad follows the activity. Removing adOpenedRunnable means an ad that opened
        // something and sent the app to the background does not finish the splash while the user
        // is away; onResume does that step on return.
        if (splashAd != null)
            splashAd.pause();
        if (isSplashAdOpened) {
            handler.removeCallbacks(adOpenedRunnable);
        }
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before setContentView means no layout is inflated and none of the consent or
        // ad flow below starts for this instance.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            //app already launched
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        loadingView = findViewById(R.id.loading_ll);
        splashLayout = findViewById(R.id.ll_splash);
        adContainerRef = new WeakReference<>((ViewGroup) findViewById(R.id.ad_splash_container));
        Intent intent = getIntent();
        if (intent != null) {
            if (ACTION_RESUME_SPLASH_SHOW.equals(intent.getAction())) {
                startMainAfterFinished = false;
            }

        }
        // getAllPermissions returns a new list, so adding QUERY_ALL_PACKAGES here affects only the
        // list passed to the consent prompt.
        List<String> permissions = getAllPermissions();
        permissions.add("android.permission.QUERY_ALL_PACKAGES");
        // A refusal finishes the activity without opening SuperActivity. Agreement continues after
        // 300 ms on the handler.
        privacyHelper.requestPermissionsWithOptions(this, true, permissions, false)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean agreed) throws Exception {
                        if (agreed) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MyApp application = (MyApp) getApplication();

                                    // This block runs only while isFirstLaunch is true, and
                                    // markNotFirstLaunch ends it. The privacy update result is
                                    // only logged. Because AdManager.initialize runs just before
                                    // waitForConfigThenProceed, the configuration may still be
                                    // loading on this path and the broadcast wait can apply.
                                    if (application.isFirstLaunch()) {
                                        Application app = getApplication();
                                        com.bytedance.sdk.commonsdk.biz.proguard.stats.AnalyticsManager.getInstance().initialize(app);
                                        PushHelper.initPush(app, "miProd");
                                        application.markNotFirstLaunch();
                                        //更新隐私政策 版本
                                        privacyHelper.fetchUpdateData(SplashActivity.this, 1, "miProd").subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer<UpdateData>() {
                                                    @Override
                                                    public void accept(UpdateData updateData) throws Exception {
                                                        Logger.debug("updatePrivacyPolicyVersion accept");
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {
                                                        throwable.printStackTrace();
                                                    }
                                                });

                                        AdManager.getInstance().initialize();

                                    }
                                    waitForConfigThenProceed();
                                }
                            }, 300);

                        } else {
                            finish();
                        }
                    }
                });


    }

    private List<String> getRequiredPermissions() {
        return new ArrayList<>();
    }

    private List<String> getOptionalPermissions() {
        return new ArrayList<>();
    }

    /**
     * Merges the required list and then the optional list, keeping first-seen order and dropping
     * duplicates. Example: required [A, B] with optional [B, C] gives [A, B, C]. A new mutable
     * list is returned on each call.
     */
    private List<String> getAllPermissions() {
        List<String> required = getRequiredPermissions();
        List<String> optional = getOptionalPermissions();
        List<String> permissionList = new ArrayList<>(required.size() + optional.size());
        if (required.size() > 0) {
            for (String per : required) {
                if (!permissionList.contains(per)) {
                    permissionList.add(per);
                }
            }
        }
        if (optional.size() > 0) {
            for (String per : optional) {
                if (!permissionList.contains(per)) {
                    permissionList.add(per);
                }
            }
        }
        return permissionList;
    }

    /**
     * Pairs each name with its result and returns false only when a required permission appears
     * with PERMISSION_DENIED. A required permission missing from the results is not counted as
     * denied. Null or mismatched arrays are logged and treated as granted, so the flow continues
     * rather than stopping.
     */
    private boolean allPermissionsGranted(
            String[] permissions,
            int[] grantResults) {

        if (permissions == null || grantResults == null
                || permissions.length != grantResults.length) {
            Log.e(TAG, "check permissions granted error: wrong params");
            return true;
        }
        List<String> requiredPermissions = getRequiredPermissions();
        Map<String, Integer> permMap = new HashMap<>(permissions.length);
        for (int i = 0; i < permissions.length; i++) {
            permMap.put(permissions[i], grantResults[i]);
        }
        for (String per : requiredPermissions) {
            Integer grantRes = permMap.get(per);
            if (grantRes != null && PackageManager.PERMISSION_DENIED == grantRes) {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns true for the first required permission for which the rationale check is false and
     * the v5 check also returns false. With no required permissions it returns false.
     */
    private boolean hasPermanentlyDeniedPermission() {
        List<String> requiredPermissions = getRequiredPermissions();
        for (String per : requiredPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, per)   // 如果不应该显示对话框
                    && !com.bytedance.sdk.commonsdk.biz.proguard.v5.a.a(this, per)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns true as soon as one required permission fails the v5 check, and false when the
     * required list is empty.
     */
    private boolean isAnyPermissionDenied() {
        List<String> requiredPermissions = getRequiredPermissions();
        for (String per : requiredPermissions) {
            if (!com.bytedance.sdk.commonsdk.biz.proguard.v5.a.a(this, per)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化数据
     */
    private void initAppData() {

        (initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs version-based cache steps keyed on the stored KEY_CURRENT_VERSIONCODE, then
                // ends in restorePurchases or onInitFinished. Example: a stored 0 deletes the
                // MusicResCache folder and the Glide disk cache, resets the pull time, migrates,
                // and stores 168. A stored 100 deletes the packet folders instead and then resets
                // and migrates. A stored 120 only migrates. A stored 168 matches no branch and
                // writes nothing.
                Logger.debug("initSoundEngine");
                int default_version_code = 0;
                SharedPreferences sp = prefs;
                String key = "KEY_CURRENT_VERSIONCODE";
                int oldCode = sp.getInt(key, default_version_code);
                if (oldCode == default_version_code) {
                    try {
                        FileUtils.delete(FileUtils.getSharedFolder(MyApp.getContext(), "MusicResCache"));
                    } catch (Exception e) {
                        Logger.warn("delete(StorageUtils.getSharedFolder() error.", e);
                    }
                    // Glide's clearDiskCache has to run off the main thread, and it does here
                    // because this code runs on initThread.
                    com.bumptech.glide.Glide.get(getApplicationContext()).clearDiskCache();
                    Logger.debug("initSoundEngine :清除音乐包缓存目录 ");
                } else if (oldCode <= 100) {
                    List<SoundPacket> notPurchasedPackets = new ArrayList<>();
                    List<? extends SoundPacket> purchasedPackets = SoundPacketDao.getInstance().queryAllPackets(1, "0");
                    notPurchasedPackets.addAll(purchasedPackets);
                    List<? extends SoundPacket> leadPackets = SoundPacketDao.getInstance().queryLeadPackets();
                    notPurchasedPackets.addAll(leadPackets);

                    SoundPacket soundPacket;
                    File packetZipFile;
                    // Collects the packets returned by both DAO queries and deletes the parent
                    // folder of each packet's cache directory.
                    for (Iterator it = notPurchasedPackets.iterator(); it.hasNext(); ) {
                        soundPacket = (SoundPacket) it.next();
                        packetZipFile = CacheDirs.getPacketDirFromUrl(soundPacket.getPacket_url());
                        // A packet whose URL maps to no cache directory is skipped instead of
                        // causing a failure.
                        if (packetZipFile != null) {
                            FileUtils.delete(packetZipFile.getParentFile());
                        }
                    }
                }
                if (oldCode < 120) {
                    //强制重置一次上次拉取数据的时间
                    sp.edit().putLong("KEY_LAST_PULL_REMOTE_ALL_DATA_TIME", 0).apply();
                }
                if (oldCode < 121) {
                    CacheDirs.migrateMusicResCache();
                }
                // Storing 168 makes every condition above false on the next launch, so these steps
                // run once per upgrade. Writing only when the value differs avoids a redundant
                // write.
                if (oldCode != 168) {
                    sp.edit().putInt(key, 168).apply();
                }
                Logger.debug("checkPurchasesProduct start");
                // With no stored user there is nothing to restore, so initialization ends at once.
                // Otherwise restorePurchases and its callbacks end it.
                if (UserRepository.getInstance().getUser() == null) {
                    //用户未登录
                    onInitFinished();
                } else {
                    restorePurchases();
                }
            }
        })).start();
    }

    /**
     * 完成初始化
     */
    private void onInitFinished() {
        Logger.info("endInit");
        // Clearing initThread is what lets skipToNext leave; if an ad still holds the screen, the
        // ad callbacks call skipToNext later. Both run on the main thread, like the ad callbacks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initThread = null;
                skipToNext();
            }
        });
    }

    /**
     * Removes any pending fallback first, so only one skipToNextRunnable is queued and the latest
     * delay wins. For example, the 2 s wait armed during the configuration wait restarts if onNoAd
     * schedules again.
     */
    private void scheduleSkip(long delay) {
        cancelPendingSkip();
        handler.postDelayed(skipToNextRunnable, delay);
    }

    /**
     * Cancels the 2 s fallback so that a selected ad is not cut short by it. Any earlier timeout
     * is replaced, so the 5 s always count from the most recent selection.
     */
    private void scheduleAdTimeout() {
        cancelPendingSkip();
        cancelAdTimeout();
        handler.postDelayed(adTimeoutRunnable, SPLASH_TIMEOUT_MS);
    }

    /**
     * Reached from every permission path and from onResume after a settings screen. An ad is
     * attempted only when a strategy exists, the user is not VIP, the strategy's isShow is true
     * and the container is still alive. Each other case falls back to a 2 s timed skip. Setting
     * isShowingAd makes skipToNext wait for the ad's callbacks even after initialization ends.
     */
    private void loadSplashAd() {
        if (startMainAfterFinished) {
            //需要打开主界面时初始化数据
            initAppData();
        }
        // Read here so that the h() callback can apply it to the container later.
        adBackgroundColor = ContextCompat.getColor(this, R.color.ad_background);


        AdStrategy as;
        if (!startMainAfterFinished) {
            as = AdManager.getInstance().getStrategy("splash2");

        } else {
            as = AdManager.getInstance().getStrategy("splash");
        }
        if (as != null && !UserRepository.getInstance().isVip()) {
            if (as.isShow()) {
                // Without a live container there is nowhere to show the ad, so the splash just
                // waits the fallback delay.
                if (adContainerRef == null || adContainerRef.get() == null) {
                    scheduleSkip(SPLASH_DELAY_MS);
                    return;
                }
                splashAd = com.bytedance.sdk.commonsdk.biz.proguard.c5.j.a(as);
                isShowingAd = true;

                splashAd.setListener(new AbstractStrategyAd.StrategyAdListener() {

                    @Override
                    public void onAdSelected(AdBase adBase) {
                        if (adBase instanceof BaseAdConfig) {
                            ((BaseAdConfig) adBase).setShowMode(1);
                        }
                        if (adBase instanceof AbstractSplashAd) {
                            AbstractSplashAd splash = (AbstractSplashAd) adBase;
                            // The video listener is added only when the selected ad has none, so
                            // an ad selected again does not get duplicate callbacks.
                            if (splash.getListener() == null) {
                                splash.addListener(new AbstractSplashAd.VideoAdListener() {
                                    @Override
                                    public void onVideoStart() {
                                        Log.i(TAG, "SplashAd splashActivity onAdActive isShowingAd:" + isShowingAd);
                                        if (splash.getPlatform().equals("vlion")) {
                                            // vlion 广告不在此处跳转
                                            if (!startMainAfterFinished) {
                                                SuperActivity.forceCloseAfterSplash = true;
                                            }
                                        } else {
                                            isShowingAd = false;
                                            skipToNext();
                                        }
                                    }

                                    @Override
                                    public void d() {
                                    }

                                    @Override
                                    public void c() {
                                        // Marks the ad as opened and posts adOpenedRunnable for
                                        // one second later. If the app goes to the background
                                        // first, onPause removes that runnable and onResume
                                        // performs the skip on return. For one platform it also
                                        // reports the opening with the ad's scene name.
                                        isSplashAdOpened = true;
                                        handler.postDelayed(adOpenedRunnable, 1000);
                                        if (splash.getPlatform().equals("tuia")) {
                                            String adCode = splash.getSceneName();
                                            AdManager.getInstance().getAdPlatform("tuia").reportAdOpened(SplashActivity.this, adCode);
                                        }
                                    }

                                    @Override
                                    public void g(String errorMsg) {
                                        Log.w(TAG, "SplashAd SplashActivity onFailed errorMsg:" + errorMsg);
                                        isShowingAd = false;
                                        cancelAdTimeout();
                                        if (!splash.getPlatform().equals("vlion")) {
                                            skipToNext();
                                        } else {
                                            if (!startMainAfterFinished) {
                                                SuperActivity.forceCloseAfterSplash = true;
                                            }
                                            isSplashAdOpened = true;
                                            handler.postDelayed(adOpenedRunnable, 1000);
                                        }
                                    }

                                    @Override
                                    public void onVideoClicked() {
                                    }

                                    @Override
                                    public void h() {
                                        cancelAdTimeout();
                                        if (AdManager.getInstance().isPlatformActive("facebook") && adContainerRef != null && adContainerRef.get() != null) {
                                            adContainerRef.get().setBackgroundColor(adBackgroundColor);
                                        }
                                    }
                                });
                            }
                        }
                        // Runs for every selected ad, including ones that are not
                        // AbstractSplashAd: the 2 s fallback is cancelled and the 5 s timeout
                        // armed.
                        scheduleAdTimeout();
                    }

                    @Override
                    public void onNoAd() {
                        scheduleSkip(SPLASH_DELAY_MS);
                    }
                });
                splashAd.setAdClass(SuperActivity.class);
                // When the checked platform is active, the ad is attached to the container's
                // parent rather than to the container itself.
                if (AdManager.getInstance().isPlatformActive("tt")) {
                    ViewGroup container = adContainerRef.get();
                    ViewGroup parent = (ViewGroup) container.getParent();
                    splashAd.i(parent);
                } else {
                    splashAd.i(adContainerRef.get());
                }


            } else {
                scheduleSkip(SPLASH_DELAY_MS);
            }
        } else {
            scheduleSkip(SPLASH_DELAY_MS);
        }

    }

    /**
     * The five loadAdAfter wrappers all call loadSplashAd unchanged; they differ only in the path
     * that calls them.
     */
    private void loadAdAfterPermissions() {
        loadSplashAd();
    }

    private void loadAdAfterNotificationSkipped() {
        loadSplashAd();
    }

    private void loadAdAfterPermissionResult() {
        loadSplashAd();
    }

    private void loadAdAfterNotificationGranted() {
        loadSplashAd();
    }

    private void loadAdAfterLegacyPermissions() {
        loadSplashAd();
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        super.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    /**
     * Only the code from requestMissingPermissions is handled. If every required permission was
     * granted, the flow continues through the notification step. If any required permission is
     * denied, the permission dialog is shown. In any remaining case skipToNext is called directly,
     * without loading an ad.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted(permissions, grantResults)) {
                ensureNotificationPermission(() -> loadAdAfterPermissionResult());
            } else if (hasPermanentlyDeniedPermission()) {
                showPermissionDialog();
            } else if (isAnyPermissionDenied()) {
                showPermissionDialog();
            } else {
                skipToNext();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside it, so the user must choose.
     * Yes leaves for the app details screen and sets returnFromAppSettings so that onResume
     * continues with loadSplashAd. No goes through the once-a-day notification step and then loads
     * the ad. f() and g() also open this dialog.
     */
    void showPermissionDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onYes() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI opens the details page for this app rather than the
                        // general applications list.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        returnFromAppSettings = true;
                    }

                    @Override
                    public void onNo() {
                        ensureNotificationPermission(() -> continueLoading());
                    }

                    private void continueLoading() {
                        loadSplashAd();
                    }
                });
        confirmDialog.setMessage(R.string.request_permissions);
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    /**
     * Back key events, both down and up, are consumed, so the user cannot leave the splash
     * mid-flow with back. All other keys are dispatched normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Both f() and g() show the same permission dialog.
     */
    @Override
    public void f() {
        showPermissionDialog();
    }

    @Override
    public void g() {
        showPermissionDialog();
    }

    /**
     * 从授权界面返回后
     */
    @Override
    public void onResume() {
        // Returning from either settings screen resumes at loadSplashAd, because the step that
        // opened settings did not run its own continuation. A set isSplashAdOpened is then handled
        // here in place of adOpenedRunnable, which onPause removed. Finally the ad, if any,
        // resumes.
        super.onResume();
        if (returnFromAppSettings) {
            returnFromAppSettings = false;
            loadSplashAd();
        }
        if (returnFromNotificationSettings) {
            returnFromNotificationSettings = false;
            loadSplashAd();
        }
        if (isSplashAdOpened) {
            isSplashAdOpened = false;
            skipToNext();
        }
        if (splashAd != null) {
            splashAd.resume();
        }
    }

    @Override
    protected void onStart() {
        // Notifies the application that the splash has started, but only when the application is
        // an AdBaseApplication.
        super.onStart();
        if (getApplication() instanceof AdBaseApplication) {
            ((AdBaseApplication) getApplication()).onSplashStarted();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered here only if the configuration broadcast never arrived,
        // because the receiver clears the field when it runs.
        if (splashAd != null) {
            splashAd.destroy();
        }

        if (configReceiver != null) {
            unregisterReceiver(configReceiver);
        }
        super.onDestroy();
    }

}
