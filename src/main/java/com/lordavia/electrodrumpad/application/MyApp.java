/*
 * Sets up the application process and serves as its static access point. onCreate stores the
 * instance and a main-thread Handler, moves old user data files forward, then starts ad,
 * analytics, push, WebView, payment and consent services in a fixed order. Static helpers such as
 * getContext, postToMainThread and shouldShowAds depend on that stored state, so they work only
 * after onCreate has run. Build switches return fixed constants, with isFeatureH and
 * isXiaomiChannel the only ones returning true, and isProUnlocked and isNotRestricted combine some
 * of them. A shared four-thread pool is also handed out.
 */
package com.lordavia.electrodrumpad.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.bytedance.sdk.commonsdk.biz.proguard.u5.a;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdsStrategyProvider;
import com.lordavia.analyze.AnalyzeConfig;
import com.lordavia.common.ConsentConfig;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.electrodrumpad.PayInitializer;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.PushHelper;
import com.lordavia.electrodrumpad.activitys.SplashActivity;
import com.lordavia.electrodrumpad.entity.User;
import com.lordavia.electrodrumpad.entity.User2;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.ConfigManager;
import com.lordavia.electrodrumpad.utils.IntegralUtils;
import com.lordavia.electrodrumpad.utils.LogUtils;
import com.lordavia.minionscore.utils.AppManager;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.thirdparty.huawei.HuaweiServices;
import com.lordavia.userdatacollection.core.impl.DefaultUserDataCollection;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApp extends AdBaseApplication {
    /**
     * Kept only in memory, so it reads true again in every new process until markNotFirstLaunch is
     * called.
     */
    private boolean firstLaunch = true;
    /**
     * Both this and appInstance stay null until onCreate assigns them.
     */
    private static Handler mainHandler;
    private static Application appInstance;
    /**
     * Created when the class loads, with four fixed threads; tasks beyond four wait in the pool's
     * queue.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(4);



    /**
     * Fixed-value switches: isFeatureA, B and C feed isNotRestricted, isFeatureL can end
     * shouldShowAds early, and E and J feed isProUnlocked.
     */
    public static boolean isFeatureA() {
        return false;
    }

    public static boolean isFeatureB() {
        return false;
    }

    public static boolean isFeatureC() {
        return false;
    }

    public static boolean isFeatureD() {
        return false;
    }

    public static boolean isFeatureE() {
        return false;
    }

    public static boolean isFeatureF() {
        return false;
    }

    public static boolean isFeatureG() {
        return false;
    }

    public static boolean isFeatureH() {
        return true;
    }

    public static boolean isFeatureI() {
        return false;
    }

    public static boolean isFeatureJ() {
        return false;
    }

    public static boolean isProUnlocked() {
        // Both switches return false, so this is false.
        return isFeatureE() || isFeatureJ();
    }

    public static boolean isFeatureL() { return false; }

    public static boolean isFeatureM() {
        return false;
    }

    public static boolean isFeatureO() {
        return false;
    }

    public static boolean isFeatureP() {
        return false;
    }

    public static boolean isFeatureR() {
        return false;
    }

    public static boolean isFeatureS() {
        return false;
    }

    public static boolean isFeatureZ() {
        return false;
    }

    /**
     * Channel and build switches of this build ("mi" channel, domestic): fixed return values like
     * the feature switches above. Only isXiaomiChannel returns true.
     */
    public static boolean isXiaomiChannel() {
        return true;
    }

    public static boolean isHuaweiChannel() {
        return false;
    }

    public static boolean isOverseas() {
        return false;
    }

    public static boolean isOverseasChannel() {
        return false;
    }

    public static boolean isInternationalChannel() {
        return false;
    }

    public static boolean isAdFree() {
        return false;
    }

    public static boolean isAdFreeChannel() {
        return false;
    }

    public static boolean isAdFreeVersion() {
        return false;
    }

    public static boolean isVipDisabled() {
        return false;
    }

    public static boolean isVipBlocked() {
        return false;
    }

    public static boolean isPushHidden() {
        return false;
    }

    public static boolean isNotificationTipSkipped() {
        return false;
    }

    public static boolean isShareDialogEnabled() {
        return false;
    }

    public static boolean isSystemShareChannel() {
        return false;
    }

    public static boolean isSystemShareAltChannel() {
        return false;
    }

    public static boolean isSystemShareBuild() {
        return false;
    }

    public static boolean isVariantBuild() {
        return false;
    }

    /**
     * Checks run in order, and the first match returns false: isFeatureL, then a valid VIP from
     * IntegralUtils, then the repository's VIP flag, then the stored KEY_IS_BUY_REMOVE_AD flag. A
     * user with neither VIP nor that flag reads the default false and gets true. Preferences come
     * through getContext, so onCreate must have run.
     */
    public static boolean shouldShowAds() {
        if (isFeatureL()) return false;
        if (IntegralUtils.getVipStatus() == IntegralUtils.VipStatus.VIP_VALID) {
            return false;
        }
        if (UserRepository.getInstance().isVip()) {
            return false;
        }

        SharedPreferences preferences = getContext().getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
        return !preferences.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
    }

    public static boolean isNotRestricted() {
        // All three switches return false, so this returns true.
        return !isFeatureA()
                && !isFeatureB()
                && !isFeatureC()
                ;
    }

    public static void postToMainThread(Runnable runnable) {
        // Posting before onCreate has set mainHandler throws a NullPointerException.
        mainHandler.post(runnable);
    }

    /**
     * Copies the fourteen listed fields one by one into a new User2.
     */
    private static User2 toUser2(User user) {
        User2 user2 = new User2();
        user2.setAccount(user.getAccount());
        user2.setActivate(user.getActivate());
        user2.setCreated_at(user.getCreated_at());
        user2.setE_birthday(user.getE_birthday());
        user2.setE_image(user.getE_image());
        user2.setE_integral(user.getE_integral());
        user2.setE_name(user.getE_name());
        user2.setE_sex(user.getE_sex());
        user2.setEmail(user.getEmail());
        user2.setHead_portrait(user.getHead_portrait());
        user2.setId(user.getId());
        user2.setLogin_way(user.getLogin_way());
        user2.setUpdated_at(user.getUpdated_at());
        user2.setUser_token(user.getUser_token());
        return user2;
    }

    private void migrateLegacyUser() {
        // A missing stored version code reads as 0, so both steps below run.
        int lastVersionCode = getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE).getInt("KEY_CURRENT_VERSIONCODE", 0);
        // Below 120, a User found in e_user is deleted and written back at the same path as a
        // User2, so the next step moves the converted object. A stored 119 runs both steps, 120
        // runs only the move, and 121 or more runs neither.
        if (lastVersionCode < 120) {
            File e_user = new File(CacheDirs.getUserMessageDir(getContext()), "e_user");
            Object o = FileUtils.readObject(e_user.getAbsolutePath());
            if (o != null && o instanceof User) {
                e_user.delete();
                User2 user2 = toUser2((User) o);
                FileUtils.writeObject(user2, e_user.getAbsolutePath());
            }
        }
        if (lastVersionCode < 121) {
            File e_user = new File(CacheDirs.getUserMessageDir(getContext()), "e_user");
            if (e_user.exists()) {
                FileUtils.copyFile(e_user.getAbsolutePath(), CacheDirs.getUserInfoFile().getAbsolutePath());
                FileUtils.delete(e_user);
            }
        }

    }

    public static Application getContext() {
        return appInstance;
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }


    private void initSdks() {
        a.e("miProd");

        // b.a receives this application only when the Pangrowth config loaded by ConfigManager
        // reports isOpenDJ.
        if (ConfigManager.getInstance().loadPangrowthConfig().isOpenDJ()) {
            com.bytedance.sdk.commonsdk.biz.proguard.o5.b.a(this);
        }

        // Ads are switched off unless a.b().i() or a.b().q() is true; the string from a.b().a()
        // becomes AdManager.init's second configuration argument next to config.json.
        if (!a.b().i() && !a.b().q()) {
            setAdsEnabled(false);
        }

        String adconfig = a.b().a();
        a.b().d();

        AdManager.init(this, "config.json", adconfig, new AdsStrategyProvider());
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public void setWebViewDataSuffix(Context context) {
        // From API 28, WebView needs a separate data directory for each process using it, so every
        // process other than the main package one gets its own process name as the suffix.
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = getProcessName(context);
            if (!"com.lordavia.electrodrumpad".equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String language = Locale.getDefault().getLanguage();
        // Only the language code ar selects right-to-left; any other code, for example he, stores
        // left-to-right.
        if ("ar".equals(language)) {
            SplashActivity.lastLayoutDirection = View.LAYOUT_DIRECTION_RTL;
        } else {
            SplashActivity.lastLayoutDirection = View.LAYOUT_DIRECTION_LTR;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.setEnabled(false);
        // The Handler binds to the looper of the thread running onCreate. appInstance must be set
        // before migrateLegacyUser, which finds the user directory through getContext.
        mainHandler = new Handler();
        appInstance = this;
        LogUtils.enabled = false;
        AppManager.getInstance().init(this);
        migrateLegacyUser();
        initSdks();

        // 初始化统计模块
        AnalyzeConfig config = new AnalyzeConfig(this, "mi", 168);
        com.bytedance.sdk.commonsdk.biz.proguard.stats.AnalyticsManager.getInstance().initializeWithConfig(this, config);

        com.bytedance.sdk.commonsdk.biz.proguard.consent.ConsentApi consentManager = new DefaultUserDataCollection();
        // The push device is registered on every start, but initPush runs only when consent has
        // been granted.
        PushHelper.registerPushDevice(this, "miProd");
        if (consentManager.isConsentGranted(this)) {
            PushHelper.initPush(this, "miProd");
        }

        if (Build.VERSION.SDK_INT >= 28) {
            setWebViewDataSuffix(MyApp.this);
        }

        PayInitializer.initPayments(this);

        // 初始化华为服务
        HuaweiServices.getInstance().init(this);

        com.bytedance.sdk.commonsdk.biz.proguard.consent.ConsentManager.getInstance().setCheckerProvider(new ConsentConfig(this));
    }

    public void markNotFirstLaunch() {
        firstLaunch = false;
    }


    /**
     * Scans the running processes for the entry with this process's pid; returns null for a null
     * context, a missing ActivityManager or no match.
     */
    public String getProcessName(Context context) {
        if (context == null)
            return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return null;
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }
}
