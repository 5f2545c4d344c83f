/*
 * Runs the app's main screen: a bottom bar whose buttons swap five tab fragments in one container,
 * by hiding all of them and then showing or adding the chosen one, and the tab index is kept
 * across recreation. onCreate wires the views, restores the tab and runs one-time sync and cleanup
 * jobs. It then starts a once-a-day version check whose confirm button downloads an APK, which is
 * installed only if its signature matches the running app. Server replies arrive through RxJava
 * observers that may show prompts: isDialogShowing keeps the update prompt and the VIP-expiry
 * prompt from stacking, and isDownloading turns the back key into a cancel-download prompt. Sound
 * packet ids from push intents wait in a static field until a lookup finds the packet and shows
 * it.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.baidubce.util.StringUtils;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.e;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.bytedance.sdk.commonsdk.biz.proguard.consent.ConsentApi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.ml.scan.HmsScan;
import com.maning.updatelibrary.InstallUtils;
import com.lordavia.ad.AdProxy;
import com.lordavia.ad.ttcontent.DramaManager;
import com.lordavia.electrodrumpad.PayInitializer;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.PushHelper;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.entity.CourseBean;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.entity.User2;
import com.lordavia.electrodrumpad.entity.http.ResponseMusic;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.fragment.BottomExitDialogFragment;
import com.lordavia.electrodrumpad.fragment.IntegralFragment;
import com.lordavia.electrodrumpad.fragment.SoundPacksFragment;
import com.lordavia.electrodrumpad.fragment.UserFragment;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.ConfigManager;
import com.lordavia.electrodrumpad.utils.IntegralUtils;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.LogUtils;
import com.lordavia.electrodrumpad.utils.LoginSyncHelper;
import com.lordavia.electrodrumpad.utils.NetworkUtils;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;
import com.lordavia.electrodrumpad.widget.GetIntegralDialog;
import com.lordavia.electrodrumpad.widget.PermissionTipDialog;
import com.lordavia.electrodrumpad.widget.SoundPacketDialog;
import com.lordavia.electrodrumpad.widget.VipExpireDialog;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.userdatacollection.core.impl.DefaultUserDataCollection;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so that onClick can route the bottom bar buttons by view id;
 * init registers this activity as their listener.
 */
public class SuperActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Bar buttons whose drawables switchTab sets to the selected image and hideAllFragments resets
     * to the unselected image.
     */
    private ImageButton homeButton;
    private ImageButton integralButton;
    private ImageButton meButton;
    private ImageButton novelButton;
    private ImageButton shortPlayButton;

    /**
     * Filled by tag lookup or creation in switchTab and kept afterwards; hideAllFragments acts
     * only on the non-null ones, so a tab that was never opened is not touched.
     */
    private Fragment soundPacksFragment;
    private Fragment integralFragment;
    private Fragment userFragment;
    private Fragment novelFragment;
    private Fragment shortPlayFragment;
    /**
     * Positions passed to switchTab and selectTab; the other positions it handles are the literals
     * 0 (sound packs), 3 (novel) and 6 (short play).
     */
    public final static int INTEGRAL_TAB = 1;
    public final static int USER_TAB = 2;
    /**
     * Snapshot of the stored user, taken in onCreate and refreshed on every onResume;
     * fetchUserInfo takes the head portrait from it.
     */
    private User2 currentUser;
    private LinearLayout downloadLayout;
    private ProgressBar downloadProgress;
    //APK存储地址和下载地址
    private final String downloadBaseUrl = System.getProperty("electrodrumpad.backend", "https://gz.bcebos.com") + "/v1/";
    private String installFilePath;
    /**
     * One fixed file in the download directory; it is deleted before each new download and when
     * the user cancels, so no stale or partial APK is left for the next attempt.
     */
    private final String apkFilePath = new File(FileUtils.getDownloadDir(), "update.apk").getAbsolutePath();
    /**
     * Built by createDownloadListener in onCreate, before checkNewVersion can start a download
     * that uses it.
     */
    private InstallUtils.DownloadCallBack downloadListener;
    // 当前链接是否已在下载状态
    private boolean isDownloading = false;
    /**
     * 二维码结果码
     */
    public final static int SCAN_REQUEST_CODE = 101;
    /**
     * Tab index written to the saved state under "oldItem" and read back in onCreate; the default
     * 0 opens the sound packs tab on a fresh start.
     */
    int lastSelectedTab;
    private SharedPreferences userPrefs;// 用户数据
    // 记录当前所在的Item位置
    private int currentTab = 0;

    /**
     * Static, so the pending id outlives activity recreation within the process. It is cleared
     * only after a pushed sound packet dialog is shown.
     */
    private static String pendingSoundPacketId;
    /**
     * Shared by the update prompt and the VIP-expiry prompt: each sets it before showing and
     * clears it in its own dismiss listener, so only one of them is up at a time.
     */
    private boolean isDialogShowing = false;
    /**
     * Set when the activity is restored from saved state; the first switch to tab 6 consumes it by
     * dropping the restored short-play fragment and building a new one.
     */
    private boolean recreateShortPlay = false;
    private final ConsentApi userDataCollector = new DefaultUserDataCollection();
    private final int delayMillis = 1000;

    /**
     * Compares calendar days rather than elapsed time: both times are formatted as yyyyMMdd in the
     * default locale, and only a different day string counts. Example: stored 23:50 on day D, now
     * 00:10 on D+1 gives different strings, so the method returns true after 20 minutes. A key
     * that was never written reads as 0, which is a different day, so the first call returns true.
     */
    private boolean markDailyTipShown(String key) {
        long lastTime = getSettingPrefs().getLong(key, 0);
        long now = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date curDate = new Date(now);
        Date lastDate = new Date(lastTime);
        if (sdf.format(curDate).equals(sdf.format(lastDate))) return false;
        // The stamp is written only on the true path, so the call is both the check and the claim;
        // callers should make it only when they are about to show the tip.
        SharedPreferences.Editor editor = getSettingPrefs().edit();
        editor.putLong(key, now);
        editor.apply();
        return true;
    }

    /**
     * Unlike markDailyTipShown, this uses a rolling 24-hour window kept in prefs. The timestamp is
     * updated whether or not the dialog appears, so the permission check below runs at most once
     * per window.
     */
    private void showNotificationPermissionTip() {
        if (MyApp.isNotificationTipSkipped()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A missing key reads as 0, so the first run passes the 86,400,000 ms check.
            long lastTipTime = prefs.getLong("KEY_REMAIN_LAST_TIP_NOTIFICATIONS_PERMISSION", 0L);
            // 每天最多提示一次
            if (System.currentTimeMillis() - lastTipTime > 1000 * 60 * 60 * 24) {
                if (!com.bytedance.sdk.commonsdk.biz.proguard.h6.c.a(this)) {
                    Dialog dialog = new ConfirmDialog(this, getString(R.string.tip_show_notifications_permission),
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onYes() {
                                    // 打开应用详情设置页
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Opens this app's page in system settings through a
                                    // "package:" URI built from the running package name, where
                                    // the user can change notification settings.
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }

                                @Override
                                public void onNo() {
                                }
                            });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                prefs.edit().putLong("KEY_REMAIN_LAST_TIP_NOTIFICATIONS_PERMISSION", System.currentTimeMillis()).apply();
            }
        }
    }

    /**
     * Clears the app's push notifications; onResume calls it only on resumes that do not show the
     * first-login bonus dialog.
     */
    private void notifyScreenResumed() {
        PushHelper.clearPushNotifications(this);
    }

    /**
     * An intent with a data URI takes precedence: its "soundPacketId" query parameter is stored
     * even when missing, and then null clears any earlier pending id. Without a URI, the string
     * extra replaces the pending id only when non-empty, so an older id survives. Example: a URI
     * ending "?soundPacketId=42" stores "42".
     */
    private void readSoundPacketIdFromIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            pendingSoundPacketId = data.getQueryParameter("soundPacketId");
            return;
        }
        String soundPacketIdExtra = intent.getStringExtra("soundPacketId");
        if (!TextUtils.isEmpty(soundPacketIdExtra)) {
            pendingSoundPacketId = soundPacketIdExtra;
        }
    }

    /**
     * Bails out if the dialog is already up, if the "commented" flag under the "168" key suffix is
     * set, or if the base class flag isRateCheckDisabled is set. A missing timestamp defaults to
     * the current time, so the elapsed time is near zero and nothing is scheduled until a stored
     * time is more than 24 hours old.
     */
    protected void checkShowRateDialog() {
        if (rateDialogShowing) return;
        if (prefs.getBoolean(PrefKeys.IS_COMMENTED_KEY + "168", false)) {
            // 已经评论过
            return;
        }
        if (isRateCheckDisabled) return;
        long lastShowTime = prefs.getLong(PrefKeys.REMAIN_LAST_SHOW_COMMENT_TIME_KEY + "168", System.currentTimeMillis());
        if (System.currentTimeMillis() - lastShowTime > 1000 * 60 * 60 * 24) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showRateDialog(SuperActivity.this);
                }
            };
            // Posted one second later on the main looper; showRateDialog checks
            // isRateDialogBlocked again when the runnable runs.
            new Handler(Looper.getMainLooper()).postDelayed(runnable, 1000);
        }
    }

    /**
     * True from showRateDialog until that dialog is dismissed, which stops checkShowRateDialog
     * from stacking a second one.
     */
    public boolean rateDialogShowing;

    /**
     * Static so that it reaches the next instance: the next onCreate resets it and finishes at
     * once, before any content is set.
     */
    public static boolean forceCloseAfterSplash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigManager.getInstance().refreshConfig(this);
        // Read before the force-close check, so a pushed id lands in the static field even when
        // this instance finishes immediately.
        readSoundPacketIdFromIntent(getIntent());
        Logger.debug("XINGE sForceCloseAfterShowSplash:" + forceCloseAfterSplash);
        /**
         * 如果前次启动时需要关闭，直接finish自己
         */
        if (forceCloseAfterSplash) {
            forceCloseAfterSplash = false;
            finish();
            return;
        }
        setContentView(R.layout.activity_super);
        onContentViewCreated();
        // Must be assigned before the sync block, deleteLeadPacketFiles and onResume, all of which
        // read it.
        userPrefs = getSharedPreferences("userdata", MODE_PRIVATE);
        currentUser = UserRepository.getInstance().getUser();
        // Must run before switchTab, which sets drawables on the buttons init looks up.
        init();
        if (savedInstanceState != null) {
            // 恢复索引
            lastSelectedTab = savedInstanceState.getInt("oldItem");
            savedInstanceState.remove("android:fragments");
            // Makes the next switch to the short-play tab rebuild its fragment; see the
            // recreateShortPlay branch in switchTab.
            recreateShortPlay = true;
        }
        // Uses the restored index, or 0 on a fresh start.
        switchTab(lastSelectedTab);


        // 同步数据
        if (null != currentUser) {
            // "synchronous3.2" defaults to true and is set to false before the sync call, so this
            // branch runs at most once for the stored preferences, even if the sync itself fails.
            boolean firstSynchronous = userPrefs.getBoolean("synchronous3.2", true);
            if (firstSynchronous) {
                if (!NetworkUtils.checkNetworkOrToast(this)) {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    Logger.debug("登录状态下同步关卡");
                    editor.putBoolean("synchronous3.2", false);
                    editor.apply();
                    LoginSyncHelper.syncUserCourses(this, firstSynchronous, currentUser);
                }
            }
        }

        // Has to exist before checkNewVersion, because the update dialog's confirm button passes
        // downloadListener to the downloader.
        createDownloadListener();

        // 检测新版本
        checkNewVersion();

        //删除当前社区音乐包
        deleteLeadPacketFiles();

        //获取个人信息
        fetchUserInfo(true);
        //加载广告
        loadBannerAd((ViewGroup) findViewById(R.id.lvAds));
        PayInitializer.prepareActivity(this);
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug("");
        /**
         * 销毁广告SDK
         */
        AdProxy.getAd().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so that a login or logout done on another screen is picked up
        // here.
        currentUser = UserRepository.getInstance().getUser();
        // 第一次登陆赠送积分
        if (null != currentUser && userPrefs.getBoolean("isfirstLogin" + currentUser.getId(), false)) {
            // The bonus amount 400 appears both as the dialog value and in the highlighted " +400"
            // text, so the two must be changed together.
            GetIntegralDialog dlg = new GetIntegralDialog(this, getResources().getString(R.string.give), 400,
                    Html.fromHtml(getResources().getString(R.string.frist_login,
                            "<font color=\"#FFBE32\"> +400</font>")));
            dlg.show();
            SharedPreferences.Editor edit = userPrefs.edit();
            edit.putBoolean("isfirstLogin" + currentUser.getId(), false);
            edit.apply();
        } else {
            checkShowRateDialog();
            showNotificationPermissionTip();
            notifyScreenResumed();
        }
    }

    private void checkNewVersion() {
        // The day is claimed before the request, so the check runs at most once per calendar day
        // even when the request fails or finds no update.
        if (!markDailyTipShown("KEY_LAST_SHOW_NEW_VERSION_TIP")) {
            return;
        }
        // Passes "3.12.2" and "mi" to redeemCode; a reply with code 0 and non-null data is treated
        // as the APK path relative to downloadBaseUrl.
        ApiRequestService.getInstance().redeemCode("3.12.2", "mi").subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                Logger.debug("setIntegral loadData onSubscribe.");
            }

            @Override
            public void onNext(@NonNull ResponseResult<String> response) {
                if (response.getCode() == 0) {
                    // The reply can arrive after the activity has finished, and a dialog cannot be
                    // shown on a destroyed activity.
                    if (isDestroyed()) return;
                    Logger.debug("app下载地址:" + downloadBaseUrl + response.getData());
                    // Skips the prompt while another guarded prompt, such as the VIP-expiry
                    // dialog, is on screen.
                    if (null != response.getData() && !isDialogShowing) {
                        isDialogShowing = true;
                        final Dialog dialog = new ConfirmDialog(SuperActivity.this, SuperActivity.this.getResources().getString(R.string.yes_update_app), new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onYes() {
                                // Only the progress panel appears here; isDownloading becomes true
                                // on the first onLoading callback.
                                downloadLayout.setVisibility(View.VISIBLE);
                                FileUtils.delete(new File(apkFilePath));
                                InstallUtils.with(SuperActivity.this)
                                        .setApkUrl(downloadBaseUrl + response.getData())
                                        .setApkPath(apkFilePath)
                                        .setCallBack(downloadListener)
                                        .startDownload();
                            }

                            @Override
                            public void onNo() {
                            }
                        });
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isDialogShowing = false;
                            }
                        });
                        dialog.show();
                    }

                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Logger.warn("setIntegral loadData onError.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("setIntegral loadData onSubscribe.");
            }
        });
    }

    /**
     * Scans the "electrodrumpadmusic" folder on external storage. Each subfolder holding
     * musicJson.txt is read, parsed with Gson into a ResponseMusic, and saved together with its
     * coursesJson.txt course list.
     */
    private void importLocalMusicFiles() {
        try {
            String filePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/electrodrumpadmusic/";
            File parent = new File(filePath);
            if (!parent.exists()) return;
            // list() returns null when the path is not a readable directory, so the scan stops
            // there.
            String[] fName = parent.list();
            if (null == fName) {
                return;
            }
            File[] subFile = parent.listFiles();
            if (null == subFile) {
                return;
            }
            for (File file : subFile) {
                String musicJsonPath = file.toString() + "/musicJson.txt";
                String coursesJsonPath = file.toString() + "/coursesJson.txt";
                File musicJsonFile = new File(musicJsonPath);
                File coursesJsonFile = new File(coursesJsonPath);
                // A folder without coursesJson.txt still imports its music: opening that file
                // throws inside the try after musicJson has been read, leaving coursesJson null.
                if (!musicJsonFile.exists()) continue;
                String musicJson = null;
                String coursesJson = null;
                FileInputStream fis = null;
                InputStream fis1 = null;
                try {
                    byte[] buffer;
                    int len;

                    fis = new FileInputStream(musicJsonFile);
                    // Each file is read with a single read call into a buffer sized to the file's
                    // length.
                    buffer = new byte[(int) musicJsonFile.length()];
                    len = fis.read(buffer);
                    musicJson = new String(buffer, 0, len);

                    fis1 = new FileInputStream(coursesJsonFile);
                    buffer = new byte[(int) coursesJsonFile.length()];
                    len = fis1.read(buffer);
                    coursesJson = new String(buffer, 0, len);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (null != fis) {
                            fis.close();
                        }
                        if (null != fis1) {
                            fis1.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (StringUtils.isEmpty(musicJson)) {
                    continue;
                }
                Gson gson = new Gson();
                ResponseMusic music = gson.fromJson(musicJson, ResponseMusic.class);
                music.setPad_model(3);
                music.setMusic_model(1);
                // Both timestamps take Date.toString text for the moment of import, not values
                // from the file.
                music.setUpdated_at(new Date().toString());
                music.setCreated_at(new Date().toString());
                List<ResponseMusic> responseMusicList = new ArrayList<>();
                responseMusicList.add(music);
                SoundPacketDao.getInstance().saveMusicList(responseMusicList, true);
                // Courses are saved only when their file produced text; a JSON parse error here or
                // above escapes to the outer catch, which ends the whole scan.
                if (!StringUtils.isEmpty(coursesJson)) {
                    List<CourseBean> allSoundCourses = gson.fromJson(coursesJson, new TypeToken<List<CourseBean>>() {
                    }.getType());
                    SoundPacketDao.getInstance().saveCourses(allSoundCourses);
                    Logger.debug("debugFileMusic soundJson:" + allSoundCourses.toString());
                    Logger.debug("debugFileMusic coursesJson:" + music.toString());
                }
            }
        } catch (Throwable e) {

            // Any failure during the scan leads here, reporting the message together with a fixed
            // prefix.
            i.c(this, "本地文件读取错误:" + (e.getMessage()));
            e.printStackTrace();

        }
    }


    private void deleteLeadPacketFiles() {
        // A one-shot job: "deleteLeadFile" defaults to true and is cleared before the request, so
        // it runs once even if the request fails.
        if (userPrefs.getBoolean("deleteLeadFile", true)) {
            Logger.debug("删除当前社区音乐包文件");
            SharedPreferences.Editor editor = userPrefs.edit();
            editor.putBoolean("deleteLeadFile", false);
            editor.apply();
            ApiRequestService.getInstance().getSoundPacketLeads()
                    .subscribe(new Observer<ResponseResult<List<SoundPacketLeadBean>>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            Logger.debug("deleteLeadFile onSubscribe.");
                        }

                        @Override
                        public void onNext(@NonNull ResponseResult<List<SoundPacketLeadBean>> listResponseResult) {
                            // For each lead entry, deletes the local folder that CacheDirs maps
                            // from its packet URL.
                            for (SoundPacketLeadBean bean : listResponseResult.getData()) {
                                FileUtils.delete(CacheDirs.getPacketDirFromUrl(bean.getPacket_url()));
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            Logger.warn("deleteLeadFile error.", e);
                        }

                        @Override
                        public void onComplete() {
                            Logger.debug("deleteLeadFile onComplete.");
                        }
                    });
        }
    }

    /**
     * 刷新用户显示信息
     */
    private void fetchUserInfo(final boolean showSomeTip) {
        // Returns without a request when no user is stored.
        if (UserRepository.getInstance().hasNoUserFile()) return;
        UserRepository.getInstance().fetchUserInfo().subscribe(new Observer<ResponseResult<User2>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                Logger.debug("SuperActivity getUser onSubscribe.");
            }

            @Override
            public void onNext(@NonNull ResponseResult<User2> response) {
                // The server's user replaces the stored one but keeps the head portrait from the
                // local currentUser; the old file is deleted before the save, and the broadcast
                // tells other screens to refresh.
                if (response.getCode() == 0) {
                    User2 u = response.getData();
                    String head_portrait = currentUser.getHead_portrait();
                    UserRepository.getInstance().deleteUserFile();
                    u.setHead_portrait(head_portrait);
                    UserRepository.getInstance().saveUser(u);//保存用户数据
                    LocalBroadcasts.sendRefreshUserData();//发送刷新用户界面广播
                    User2 currentUser = UserRepository.getInstance().getUser();
                    // With showSomeTip false, the call only refreshes the stored user.
                    if (!showSomeTip) return;
                    // Shown when the account expired recently, with valid_days between -3 and 0
                    // exclusive, or when a VIP has 7 or fewer days left. Example: -1 or -2 shows
                    // it, -3 does not; a VIP at 5 shows it; a non-VIP at 5 does not.
                    if (null != currentUser && (currentUser.getValid_days() < 0 && currentUser.getValid_days() > -3 || (currentUser.isVip() && currentUser.getValid_days() <= 7))) {
                        if (isDestroyed()) return;
                        /**
                         * 1 如果当前正好显示其他窗口，不再显示提示
                         */
                        if (!isDialogShowing) {
                            /**
                             * 2 如果当天已显示过，不再显示提示
                             */
                            if (markDailyTipShown("KEY_LAST_SHOW_VIP_EXPIRE_TIP")) {
                                // Checked again right before building the dialog, because the
                                // activity may have been destroyed.
                                if (isDestroyed()) return;
                                isDialogShowing = true;
                                VipExpireDialog dialog = new VipExpireDialog(SuperActivity.this, currentUser.getValid_days());
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        isDialogShowing = false;
                                    }
                                });
                                // The dialog ignores back and outside taps, so isDialogShowing
                                // clears only when the dialog's own controls dismiss it.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                UserRepository.getInstance().clearIfNotLoggedIn(SuperActivity.this);
                Logger.warn("SuperActivity getUser onError.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("SuperActivity getUser onSubscribe.");
            }
        });

    }

    private void init() {
        // Binds the bar buttons and the download panel by id; the short-play row follows the
        // isOpenDJ config flag here, and onStart applies it again with the teenager override.
        homeButton = findViewById(R.id.text_clothes);
        integralButton = findViewById(R.id.text_food);
        meButton = findViewById(R.id.text_hotel);
        novelButton = findViewById(R.id.text_novel);
        shortPlayButton = findViewById(R.id.text_short_play);
        downloadLayout = findViewById(R.id.download);
        // The download panel stays hidden until the user accepts an update.
        downloadLayout.setVisibility(View.GONE);
        downloadProgress = findViewById(R.id.progress);
        downloadProgress.setProgress(0);
        homeButton.setOnClickListener(this);
        integralButton.setOnClickListener(this);
        meButton.setOnClickListener(this);
        shortPlayButton.setOnClickListener(this);
        if (ConfigManager.getInstance().loadPangrowthConfig().isOpenDJ()) {
            findViewById(R.id.ll_short_play).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_short_play).setVisibility(View.GONE);
        }
    }

    /**
     * Public entry to the tab switch, used by onActivityResult and open to other callers.
     */
    public void selectTab(int position) {
        switchTab(position);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        // The teenager switch in the "settings" preferences hides the short-play row whatever the
        // config says. This runs on every start, so a change made on another screen applies on
        // return.
        if (settings.getBoolean("KEY_TEENAGER", false)) {
            findViewById(R.id.ll_short_play).setVisibility(View.GONE);
        } else {
            if (ConfigManager.getInstance().loadPangrowthConfig().isOpenDJ()) {
                findViewById(R.id.ll_short_play).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_short_play).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获得状态栏的高度
     */
    public int getStatusBarHeight() {
        int statusHeight;
        Resources resources = getResources();
        // getIdentifier returns 0 when the platform has no such dimen, and then the height falls
        // back to 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        //根据资源ID获取响应的尺寸值
        if (resourceId > 0) {
            statusHeight = resources.getDimensionPixelOffset(resourceId);
        } else {
            statusHeight = 0;
        }
        return statusHeight;
    }

    /**
     * One transaction hides every known fragment and resets the icons, then shows or adds the
     * target. Lookup is by tag, so fragments the framework restored are reused rather than
     * duplicated. commitAllowingStateLoss lets switches that happen after state saving, such as
     * from onActivityResult, commit without throwing. Unknown positions only hide everything.
     * Example: switchTab(2) hides the others and shows "fragment_user", adding it if absent.
     */
    private void switchTab(int position) {
        lastSelectedTab = position;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        hideAllFragments(transaction);
        switch (position) {
            case 0:
                currentTab = 0;
                homeButton.setImageResource(R.drawable.home_yes);
                soundPacksFragment = manager.findFragmentByTag("activity_sound_packs");
                if (null == soundPacksFragment) {
                    soundPacksFragment = new SoundPacksFragment();
                    Logger.debug("SoundPacksFragment setFragment " + soundPacksFragment);
                    transaction.add(R.id.container, soundPacksFragment, "activity_sound_packs");
                } else {
                    transaction.show(soundPacksFragment);
                }
                break;
            case INTEGRAL_TAB:
                currentTab = INTEGRAL_TAB;
                integralButton.setImageResource(R.drawable.integral_yes);
                integralFragment = manager.findFragmentByTag("act_integral");
                if (null == integralFragment) {
                    integralFragment = new IntegralFragment();
                    transaction.add(R.id.container, integralFragment, "act_integral");
                } else {
                    transaction.show(integralFragment);
                }
                break;
            case USER_TAB:
                currentTab = USER_TAB;
                meButton.setImageResource(R.drawable.me_yes);
                userFragment = manager.findFragmentByTag("fragment_user");
                if (null == userFragment) {
                    userFragment = new UserFragment();
                    transaction.add(R.id.container, userFragment, "fragment_user");
                } else {
                    transaction.show(userFragment);
                }
                break;
            case 3:
                currentTab = 3;
                novelButton.setImageResource(R.drawable.novel_yes);
                novelFragment = manager.findFragmentByTag("fragment_novel");
                if (null == novelFragment) {
                    novelFragment = AdProxy.getAd().n();
                    transaction.add(R.id.container, novelFragment, "fragment_novel");
                } else {
                    transaction.show(novelFragment);
                }
                // Tabs 3 and 6 get a top padding equal to the status bar height; hideAllFragments
                // resets the padding to 0 first, so the other tabs get none.
                findViewById(R.id.llMain).setPadding(0, getStatusBarHeight(), 0, 0);
                break;
            case 6:
                currentTab = 6;
                shortPlayButton.setImageResource(R.drawable.play_selected);
                shortPlayFragment = manager.findFragmentByTag("fragment_short_play");
                // Consumes the restore flag once: a restored short-play fragment is removed and
                // rebuilt with the current episode settings.
                if (recreateShortPlay) {
                    if (null != shortPlayFragment) {
                        transaction.remove(shortPlayFragment);
                    }
                    shortPlayFragment = null;
                    recreateShortPlay = false;
                }
                if (null == shortPlayFragment) {
                    // The free-episode and unlock counts from the config are set on DramaManager
                    // only when a new short-play fragment is created.
                    DramaManager.getInstance().setFreeEpisodes(ConfigManager.getInstance().loadPangrowthConfig().getFreeDJ());
                    DramaManager.getInstance().setUnlockCount(ConfigManager.getInstance().loadPangrowthConfig().getAdUnLockDJ());
                    shortPlayFragment = AdProxy.getAd().d();
                    if (null == shortPlayFragment) {
                        Toast.makeText(this, "短剧加载失败", Toast.LENGTH_SHORT).show();
                        // Returning here skips the commit, so the hides queued above are never
                        // applied and the previous fragment stays visible.
                        return;
                    }
                    transaction.add(R.id.container, shortPlayFragment, "fragment_short_play");
                } else {
                    transaction.show(shortPlayFragment);
                }
                findViewById(R.id.llMain).setPadding(0, getStatusBarHeight(), 0, 0);
                break;
            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    private void hideAllFragments(FragmentTransaction transaction) {
        // Clears any status bar padding left by tabs 3 and 6 before the next tab is shown.
        findViewById(R.id.llMain).setPadding(0, 0, 0, 0);
        if (null != soundPacksFragment) {
            transaction.hide(soundPacksFragment);
            homeButton.setImageResource(R.drawable.home_no);
        }
        if (null != integralFragment) {
            transaction.hide(integralFragment);
            integralButton.setImageResource(R.drawable.integral_no);
        }
        if (null != userFragment) {
            transaction.hide(userFragment);
            meButton.setImageResource(R.drawable.me_no);
        }

        if (null != novelFragment) {
            transaction.hide(novelFragment);
            novelButton.setImageResource(R.drawable.novel_no);
        }
        if (null != shortPlayFragment) {
            transaction.hide(shortPlayFragment);
            shortPlayButton.setImageResource(R.drawable.play);
        }
    }

    /**
     * 显示给评论弹窗
     */
    private void showRateDialog(final Activity activity) {
        // Checked again here because this runs one second after checkShowRateDialog scheduled it.
        if (isRateDialogBlocked) return;
        /**
         * 创建提示给五星好评对话框
         */
        ConfirmDialog dlg = new ConfirmDialog(SuperActivity.this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onYes() {
                // The yes button opens the app's rating page and records the click as an analytics
                // event.
                com.bytedance.sdk.commonsdk.biz.proguard.market.MarketUtils.rateApp(activity);
                com.bytedance.sdk.commonsdk.biz.proguard.analytics.AnalyticsTracker.getInstance().trackEvent("点击", "去评论-弹窗", "");
            }

            @Override
            public void onNo() {
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                rateDialogShowing = false;
            }
        });
        dlg.setYesLabel(R.string.goto_now);
        dlg.setYesText(R.string.no_thanks);
        // The dialog cannot be cancelled, so it closes only through its own buttons; that
        // dismissal clears rateDialogShowing.
        dlg.showFiveStar();
        dlg.setMessage(R.string.dlg_rate_notification);
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        // 更新时间
        prefs.edit().putLong(PrefKeys.REMAIN_LAST_SHOW_COMMENT_TIME_KEY + "168", System.currentTimeMillis()).apply();
        rateDialogShowing = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a download runs, back asks whether to cancel. Otherwise the first press, with a
        // repeat count of 0, opens the exit sheet, and auto-repeats of a held key go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && isDownloading) {
            showCancelDownloadDialog();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        BottomExitDialogFragment dialog = new BottomExitDialogFragment();
        // Users with valid VIP status get the exit sheet without its ad.
        if (IntegralUtils.getVipStatus() == IntegralUtils.VipStatus.VIP_VALID) {
            dialog.setAdHidden(true);
        }
        dialog.showIn(getSupportFragmentManager());
    }

    private void createDownloadListener() {
        downloadListener = new InstallUtils.DownloadCallBack() {
            @Override
            public void onStart() {
                Logger.debug("InstallUtils---onStart");
            }

            @Override
            public void onComplete(String path) {
                onDownloadComplete(path);
            }

            @Override
            public void onFail(Exception e) {
                // A failed download resets the flag and hides the panel, so back opens the exit
                // sheet again.
                isDownloading = false;
                downloadProgress.setProgress(0);
                downloadLayout.setVisibility(View.GONE);
                Logger.debug("InstallUtils---onFail:" + e.getMessage());
            }

            @Override
            public void cancle() {
                Logger.debug("InstallUtils---cancle");
            }

            @Override
            public void onLoading(long total, long current) {
                // Multiplying before dividing keeps integer precision: 3 of 7 bytes gives 42,
                // whereas dividing first would give 0. Example: 512000 of 2048000 gives 25.
                long percent = current * 100 / total;
                downloadProgress.setProgress((int) percent);
                Logger.debug("下载进度:" + percent + "%");
                isDownloading = true;
            }
        };
    }

    /**
     * Accepts the APK only if its archive parses with signatures, it declares this app's package
     * name, and its signature array equals the installed app's. Example: an APK for another
     * package returns false before the installed app is looked up. A missing installed package
     * also yields false.
     */
    private boolean matchesInstalledSignature(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(String apkPath) {
        // Cleared first, so the back key stops offering cancellation on every path through this
        // method.
        isDownloading = false;
        // A null path or a signature mismatch resets the UI, deletes the file when there is one
        // and reports failure without installing.
        if (apkPath == null || !matchesInstalledSignature(apkPath)) {
            downloadProgress.setProgress(0);
            downloadLayout.setVisibility(View.GONE);
            if (apkPath != null) {
                FileUtils.delete(new File(apkPath));
            }
            Logger.debug("安装包签名不一致");
            i.b(SuperActivity.this, R.string.install_faild, Toast.LENGTH_SHORT);
            return;
        }
        InstallUtils.installAPK(SuperActivity.this, apkPath, new InstallUtils.InstallCallBack() {
            @Override
            public void onSuccess() {
                isDownloading = false;
                downloadProgress.setProgress(0);
                downloadLayout.setVisibility(View.GONE);
                i.b(SuperActivity.this, R.string.install_ing, Toast.LENGTH_SHORT);
            }

            @Override
            public void onFail(Exception e) {
                isDownloading = false;
                downloadProgress.setProgress(0);
                downloadLayout.setVisibility(View.GONE);
                Logger.debug("安装失败:" + e.toString());
                i.b(SuperActivity.this, R.string.install_faild, Toast.LENGTH_SHORT);
            }
        });
    }

    private void showCancelDownloadDialog() {
        // Confirming resets the UI, cancels the running download and deletes the partial file;
        // declining leaves the download running.
        Dialog dialog = new ConfirmDialog(this, this.getResources().getString(R.string.is_no_download), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onYes() {
                isDownloading = false;
                downloadProgress.setProgress(0);
                downloadLayout.setVisibility(View.GONE);
                InstallUtils.cancleDownload();
                FileUtils.delete(new File(apkFilePath));
            }

            @Override
            public void onNo() {
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is passed on here before any request code is checked.
        e.a().p(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request codes 1 and 2 return a tab index as the string extra "i", e.g. "2" selects
            // the user tab; these results return before super.onActivityResult.
            if ((requestCode == 1 || requestCode == 2) && data != null) {
                String strIndex = data.getStringExtra("i");
                if (!StringUtils.isEmpty(strIndex)) {
                    selectTab(Integer.parseInt(strIndex));
                }
                return;
            }
            if (requestCode == SCAN_REQUEST_CODE) {
                // A scan result with a non-empty original value is passed to ToLeadMusicActivity
                // under "EXTRA_QR_RESULT_STRING".
                HmsScan hmsScan = data.getParcelableExtra("SCAN_RESULT");
                if (hmsScan != null) {
                    if (!TextUtils.isEmpty(hmsScan.getOriginalValue())) {
                        startActivity(new Intent(this, ToLeadMusicActivity.class).putExtra("EXTRA_QR_RESULT_STRING", hmsScan.getOriginalValue()));
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the string resource as HTML in a tip dialog; both callbacks are empty, so the dialog
     * only informs.
     */
    private void showPermissionTip(int stringId) {
        PermissionTipDialog dialog = new PermissionTipDialog(SuperActivity.this);
        dialog.setCallback(new PermissionTipDialog.PermissionTipCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setDescription(Html.fromHtml(getString(stringId)));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_clothes:
                //首页
                switchTab(0);
                break;
            case R.id.text_food:
                // Each tab except home broadcasts stop-collect-listen before switching.
                LocalBroadcasts.sendStopCollectListen();
                switchTab(INTEGRAL_TAB);
                break;
            case R.id.text_hotel:
                LocalBroadcasts.sendStopCollectListen();
                switchTab(USER_TAB);
                break;
            case R.id.ll_novel:
            case R.id.text_novel:
                LocalBroadcasts.sendStopCollectListen();
                // Opening the novel or short-play tab also hides that tab's badge view.
                findViewById(R.id.tipNovel).setVisibility(View.GONE);
                switchTab(3);
                break;
            case R.id.text_short_play:
                LocalBroadcasts.sendStopCollectListen();
                findViewById(R.id.tip_short_play).setVisibility(View.GONE);
                switchTab(6);
                break;
            default:
                break;
        }
    }

    /**
     * 从推送过来的乐包列表进行查询乐包
     */
    private void showPushedSoundPacket() {
        // Two-stage lookup: getSoundPacket runs first, and if it emits a packet the dialog shows
        // and the pending id is cleared. onComplete then calls showSoundPacketById, which does
        // nothing once the id is cleared and otherwise tries getMusic. Under the Rx contract, an
        // onError ends the stream without onComplete, so the fallback is not tried and the id
        // stays pending.
        if (!TextUtils.isEmpty(pendingSoundPacketId)) {
            try {
                final long id = Long.parseLong(pendingSoundPacketId);
                UserRepository.getInstance().getSoundPacket(id).subscribe(new Observer<SoundPacketBean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SoundPacketBean bean) {
                        if (null != bean) {
                            SoundPacketDialog dialog = new SoundPacketDialog(SuperActivity.this,
                                    bean, 1, null, 0);
                            dialog.show();
                            pendingSoundPacketId = null;
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        showSoundPacketById();
                    }
                });
            } catch (Exception e) {
                // A non-numeric id throws in Long.parseLong and ends up here, leaving the id
                // pending.
                Logger.error("showNew error.", e);
            }
        }
    }


    private void onDownloadComplete(String path) {
        Logger.debug("InstallUtils---onComplete:" + path);
        // Kept in a field so the permission callbacks, including the one from the settings screen,
        // install the same file.
        installFilePath = path;
        // Installing unknown apps needs this permission. When it is denied, the user can cancel,
        // which reports failure, or open settings, whose result calls back with granted or denied.
        InstallUtils.checkInstallPermission(this, new InstallUtils.InstallPermissionCallBack() {
            @Override
            public void onGranted() {
                installApk(installFilePath);
            }

            @Override
            public void onDenied() {
                downloadLayout.setVisibility(View.GONE);
                downloadProgress.setProgress(0);
                new AlertDialog.Builder(SuperActivity.this)
                        .setTitle(getString(R.string.hint))
                        .setMessage(getString(R.string.download_app))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isDownloading = false;
                                i.b(SuperActivity.this, R.string.install_faild, Toast.LENGTH_SHORT);
                            }
                        })
                        .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InstallUtils.openInstallPermissionSetting(SuperActivity.this, new InstallUtils.InstallPermissionCallBack() {
                                    @Override
                                    public void onGranted() {
                                        installApk(installFilePath);
                                    }

                                    @Override
                                    public void onDenied() {
                                        isDownloading = false;
                                        i.b(SuperActivity.this, R.string.install_faild, Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        }).create().show();
            }
        });
    }

    @Override
    protected void onPause() {
        // Sent before super.onPause so that listeners stop when the screen is left.
        LocalBroadcasts.sendStopCollectListen();
        super.onPause();
    }

    /**
     * Pairs with onCreate, which reads "oldItem" back and flags the short-play fragment for
     * rebuilding.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        //切换到后台,保存当前页索引
        outState.putInt("oldItem", lastSelectedTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent can replace or clear the pending id; see readSoundPacketIdFromIntent.
        readSoundPacketIdFromIntent(intent);
        if (!TextUtils.isEmpty(pendingSoundPacketId)) {
            Logger.debug("onNewIntent showPushSoundPacket:" + pendingSoundPacketId);
            showPushedSoundPacket();
        }
        // An intent carrying "isFromLightKitListActivity" set to true moves to the integral tab.
        boolean showActivityRank = intent.getBooleanExtra("isFromLightKitListActivity", false);
        if (showActivityRank) {
            switchTab(INTEGRAL_TAB);
        }
    }

    /**
     * Fallback lookup that receives a wrapped response; the dialog shows and the id clears only
     * when data is non-null, and errors are ignored, so the id stays pending.
     */
    private void showSoundPacketById() {
        if (!TextUtils.isEmpty(pendingSoundPacketId)) {
            final long id = Long.parseLong(pendingSoundPacketId);
            UserRepository.getInstance().getMusic(id).subscribe(new Observer<ResponseResult<SoundPacketBean>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull ResponseResult<SoundPacketBean> result) {
                    SoundPacketBean soundPacketBean = result.getData();
                    Logger.debug("querySoundPacketById onNext soundPacketBean:" + soundPacketBean);
                    if (null != soundPacketBean) {
                        SoundPacketDialog dialog = new SoundPacketDialog(SuperActivity.this, soundPacketBean, 1, null, 0);
                        dialog.show();
                        pendingSoundPacketId = null;
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }
}
