/*
 * Base activity that fills up to four ad containers once the ad controller reports a connection,
 * runs a one-at-a-time runtime permission flow with a tip popup and a settings dialog, and drives
 * interstitial, rating and delayed-popup logic from onStart and onStop.
 * checkAndRequestPermissionFull sets the request code, listener, tip map and queue as fields, and
 * only dispatchPermissionResult clears them; the requesting flag blocks overlapping requests. Each
 * queued permission is requested on its own, and onRequestPermissionsResult calls
 * requestNextPermission again until the queue is empty. The ResumeChecker marks the move to
 * background in onStop and is reset in onStart, while resultReturned makes a single onStart skip
 * its interstitial and delayed popup.
 */
package com.lordavia.core.component;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.commonsdk.biz.proguard.c5.b;
import com.bytedance.sdk.commonsdk.biz.proguard.e5.e;
import com.bytedance.sdk.commonsdk.biz.proguard.consent.ConsentApi;
import com.bytedance.sdk.commonsdk.biz.proguard.u5.a;
import com.lordavia.ad.AbstractStrategyAd;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdProxy;
import com.lordavia.ad.base.AdBase;
import com.lordavia.ad.base.RewardAd;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.R;
import com.lordavia.core.utils.ActivityUtils;
import com.lordavia.userdatacollection.core.impl.DefaultUserDataCollection;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AdBaseActivity extends AppCompatActivity implements b {
    /**
     * Both values are set in the static block: 6 * 1000 = 6000 ms, and RESUME_TIMEOUT_MS copies
     * it; ResumeCheckerImpl compares background time against it.
     */
    public final static int DEFAULT_DELAY_MS;
    public final static int RESUME_TIMEOUT_MS;
    /**
     * Mode for filterDeniedPermissions that only splits granted from denied, except that it still
     * finishes the request when nothing is denied.
     */
    public final static int MODE_NONE = 0;
    static final String TAG = "AdBaseActivity";

    static {
        a.b().m();
        DEFAULT_DELAY_MS = 6 * 1000;
        RESUME_TIMEOUT_MS = DEFAULT_DELAY_MS;
    }

    /**
     * Runnable posted on mainHandler by onStart, kept so a later start, onStop of the topmost
     * activity, or onDestroy can remove it before it runs.
     */
    private DelayedPopupTask pendingPopupTask;
    /**
     * Built lazily by showTip and reused for every tip; tipText points into its content view.
     */
    private PopupWindow tipPopup;
    private TextView tipText;
    /**
     * Starts as the built-in checker and may be replaced or set to null through setResumeChecker,
     * so every use checks for null.
     */
    private ResumeChecker resumeChecker = new ResumeCheckerImpl();
    private ConsentApi permissionHelper = new DefaultUserDataCollection();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by onActivityResult or markResultReturned; the next onStart reads it and clears it.
     */
    private boolean resultReturned = false;
    /**
     * Ads delivered by the loadAds callbacks; onDestroy destroys each one that is not null.
     */
    private com.bytedance.sdk.commonsdk.biz.proguard.e5.d.a firstAd = null;
    private com.bytedance.sdk.commonsdk.biz.proguard.e5.d.a thirdAd = null;
    private com.bytedance.sdk.commonsdk.biz.proguard.e5.d.a secondAd = null;
    private com.bytedance.sdk.commonsdk.biz.proguard.e5.d.a fourthAd = null;


    /**
     * Set by initAds; when a container is null, loadAds never requests that slot.
     */
    private ViewGroup firstAdContainer = null;
    private ViewGroup secondAdContainer = null;
    private ViewGroup thirdAdContainer = null;
    private ViewGroup fourthAdContainer = null;

    /**
     * Loads ads only when c reports true. initAds passes this same instance to the controller's c
     * and onDestroy passes it to s, so the field must not be reassigned between those calls.
     */
    private e.a connectionListener = new com.bytedance.sdk.commonsdk.biz.proguard.e5.k() {
        @Override
        public void c(boolean connected) {
            if (connected) {
                loadAds();
            }
        }
    };
    /**
     * Permissions still to ask, one at a time; requestNextPermission takes them from the front.
     */
    private List<String> pendingPermissions;
    /**
     * Boxed so that null means no request is open; while it is null, onRequestPermissionsResult
     * ignores results.
     */
    private Integer pendingRequestCode = null;
    /**
     * Every key of the tip map for the open request, plus READ_PHONE_STATE when that is added;
     * null once the result is dispatched.
     */
    private List<String> ungrantedPermissions = null;
    private Map<String, String> permissionTips = null;
    private PermissionListener permissionListener = null;
    private AlertDialog settingsDialog = null;
    /**
     * Set when a request opens; cleared by dispatchPermissionResult or on the early-return paths
     * of checkAndRequestPermissionFull.
     */
    private boolean requesting = false;


    /**
     * The containers must be stored before the listener is handed over, because loadAds reads them
     * when a connection is reported.
     */
    protected void initAds(ViewGroup firstContainer, ViewGroup secondContainer, ViewGroup thirdContainer, ViewGroup fourthContainer) {
        this.firstAdContainer = firstContainer;
        this.secondAdContainer = secondContainer;
        this.thirdAdContainer = thirdContainer;
        this.fourthAdContainer = fourthContainer;
        AdProxy.getAdController().c(connectionListener);
    }

    /**
     * Each non-null container gets its own request, and its callback stores the ad and attaches
     * it, so a later callback for the same slot replaces the stored reference. The second slot
     * attaches with a() while the others use b().
     */
    private void loadAds() {
        if (firstAdContainer != null) {
            AdProxy.getAd().h(new com.bytedance.sdk.commonsdk.biz.proguard.e5.j() {
                @Override
                public void b(@NonNull com.bytedance.sdk.commonsdk.biz.proguard.e5.d.a ad) {
                    firstAd = ad;
                    firstAd.b(firstAdContainer);
                }
            });
        }
        if (secondAdContainer != null) {
            AdProxy.getAd().k(new com.bytedance.sdk.commonsdk.biz.proguard.e5.j() {
                @Override
                public void b(@NonNull com.bytedance.sdk.commonsdk.biz.proguard.e5.d.a ad) {
                    secondAd = ad;
                    secondAd.a(secondAdContainer);
                }
            });
        }
        if (thirdAdContainer != null) {
            AdProxy.getAd().w(new com.bytedance.sdk.commonsdk.biz.proguard.e5.j() {
                @Override
                public void b(@NonNull com.bytedance.sdk.commonsdk.biz.proguard.e5.d.a ad) {
                    thirdAd = ad;
                    thirdAd.b(thirdAdContainer);
                }
            });
        }

        if (fourthAdContainer != null) {
            AdProxy.getAd().x(new com.bytedance.sdk.commonsdk.biz.proguard.e5.j() {
                @Override
                public void b(@NonNull com.bytedance.sdk.commonsdk.biz.proguard.e5.d.a ad) {
                    fourthAd = ad;
                    fourthAd.b(fourthAdContainer);
                }
            });
        }

    }

    /**
     * 过滤被拒绝的权限
     *
     * @param mode 0：只过滤，1：过滤并彻底完成权限请求，
     *             2：过滤并展示dialog，dialog中可以取消或前往设置
     */
    private List<String> filterDeniedPermissions(int mode) {
        // Requires ungrantedPermissions to be non-null. Entries that pass the check on the next
        // lines go to granted: with CAMERA passing and LOCATION not, granted = [CAMERA] and denied
        // = [LOCATION]. If nothing is denied the request finishes in every mode, mode 0 included,
        // which clears all request state. Otherwise mode 1 finishes with the split lists, mode 2
        // opens the settings dialog, and mode 0 leaves the request open.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : ungrantedPermissions) {
            if (com.bytedance.sdk.commonsdk.biz.proguard.v5.a.a(this, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        // With nothing denied, the listener gets the whole ungranted list as granted and an empty
        // denied list.
        if (denied.size() <= 0) {
            //都允许
            finishPermissionRequest(ungrantedPermissions, denied);
        } else {
            if (mode == 1) {
                finishPermissionRequest(granted, denied);
            } else if (mode == 2) {
                showSettingsDialog(granted, denied);
            }
        }
        // 返回被拒的权限
        return denied;
    }

    /**
     * Dismisses only if shown; the popup object stays for reuse by showTip.
     */
    private void removeTipPopup() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    /**
     * Back and outside touches cannot close the dialog, so the request ends through one of its
     * buttons or through the re-filtering in onStart.
     */
    void showSettingsDialog(final List<String> granted, final List<String> denied) {
        settingsDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.request_permissions)
                .setCancelable(false)
                .setPositiveButton(R.string.label_set_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's system details page and dispatches at once with
                        // isSetPermission true, so the listener learns the user went to settings
                        // rather than getting a final grant state.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        dispatchPermissionResult(granted, denied, true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel ends the request with the lists computed before the dialog
                        // opened.
                        finishPermissionRequest(granted, denied);
                    }
                })
                .create();
        settingsDialog.show();
    }

    private void finishPermissionRequest(List<String> granted, List<String> denied) {
        dispatchPermissionResult(granted, denied, false);
    }

    /**
     * requesting is cleared before the listener runs; the listener, code, ungranted list and tips
     * are cleared after it returns, and then any held dialog is dismissed and dropped.
     */
    private void dispatchPermissionResult(List<String> granted, List<String> denied, boolean isSetPermission) {
        requesting = false;
        if (permissionListener != null) {
            permissionListener.onPermissionResult(pendingRequestCode, granted, denied, isSetPermission);
        }
        permissionListener = null;
        pendingRequestCode = null;
        ungrantedPermissions = null;
        permissionTips = null;
        if (settingsDialog != null) {
            if (settingsDialog.isShowing()) {
                settingsDialog.dismiss();
            }
            settingsDialog = null;
        }
    }

    /**
     * Continues to showRateDialog only when the application's isTopMostStopped returns true;
     * otherwise it returns after the log call.
     */
    private void showRateDialogOrAd() {
        AdBaseApplication app = (AdBaseApplication) getApplication();
        if (!app.isTopMostStopped()) {
            logDebug("show RateDialog or show interstitial Ad canceled because activity stopped ");
            return;
        }
        showRateDialog();
    }

    /**
     * Empty body, so logDebug calls produce no output.
     */
    private void logDebug(String msg) {
    }

    /**
     * The previous tip is removed first. An empty queue ends the sequence in mode 2: the listener
     * is called at once if everything was granted, and otherwise the settings dialog opens.
     * Otherwise the front permission's tip is shown, and that permission alone is requested under
     * the same code; onRequestPermissionsResult then comes back here.
     */
    private void requestNextPermission(final int requestCode) {
        removeTipPopup();
        if (pendingPermissions.size() == 0) {
            filterDeniedPermissions(2);
        } else {
            String nextPermission = pendingPermissions.remove(0);
            showTip(permissionHelper.formatText(this, nextPermission, permissionTips));
            requestPermissions(new String[]{nextPermission}, requestCode);
        }
    }

    /**
     * The first call inflates the tip layout into a focusable, full-width popup with a transparent
     * background; later calls only replace the text. The popup is anchored at the top of the
     * activity's content view.
     */
    private void showTip(String text) {
        if (tipPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_permissions_tip, null);
            this.tipText = contentView.findViewById(R.id.msg);
            tipPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            tipPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            tipPopup.setAnimationStyle(R.style.permission_pop_anim);
        }
        tipText.setText(text);
        View parent = findViewById(android.R.id.content);
        tipPopup.showAtLocation(parent, Gravity.TOP, 0, 0);
    }



    /**
     * 如果超时就重置计时器
     */
    private void refreshAdIfExpired(AdBaseApplication application) {
        // Resets the timer only when a checker is set and reports expiry; the application argument
        // is not read.
        if (resumeChecker != null && resumeChecker.isExpired()) {
            resetResumeTimer();
        }
    }


    /**
     * 不检查key，是否加入手机权限的请求方法，手机权限一天只请求一次
     */
    @SuppressLint("CheckResult")
    public boolean checkAndRequestPermission2(final int requestCode, Map<String, String> requestPermissionsTip,
                                              PermissionListener listener, boolean addPhone) {
        // Passes no key and turns off key checking, so only the daily READ_PHONE_STATE rule and
        // the grant checks decide.
        return checkAndRequestPermissionFull(null, requestCode, requestPermissionsTip,
                listener, addPhone, false);
    }



    /**
     * 加入手机权限的请求方法，手机权限一天只请求一次
     */
    @SuppressLint("CheckResult")
    public boolean checkAndRequestPermissionOnce(String key, final int requestCode, Map<String, String> requestPermissionsTip,
                                                 PermissionListener listener) {
        // Asks for READ_PHONE_STATE when the daily rule allows it, but with checkKey false the key
        // is never consulted.
        return checkAndRequestPermissionFull(key, requestCode, requestPermissionsTip, listener, true, false);
    }


    /**
     * 是否加入手机权限的请求方法，手机权限一天只请求一次
     */
    @SuppressLint("CheckResult")
    public boolean checkAndRequestPermissionByKey(String key, final int requestCode, Map<String, String> requestPermissionsTip,
                                                  PermissionListener listener, boolean addPhonePermission) {
        // The only wrapper that enforces the per-key interval through shouldRequestByKey.
        return checkAndRequestPermissionFull(key, requestCode, requestPermissionsTip, listener, addPhonePermission, true);
    }

    /**
     * 不加入手机权限的请求方法
     *
     * @param requestCode           请求码
     * @param requestPermissionsTip 请求的权限列表
     * @param listener              结果回调
     */
    @SuppressLint("CheckResult")
    public boolean checkAndRequestPermissionNoKey(final int requestCode, Map<String, String> requestPermissionsTip,
                                                  PermissionListener listener) {
        // Neither the phone permission nor the key check is used.
        return checkAndRequestPermissionFull(null, requestCode, requestPermissionsTip, listener, false, false);
    }

    /**
     * 权限检查，并请求
     *
     * @param key                   唯一标识，如果是单独的方法，则为唯一的界面，如果是多个的合并请求方法，则为请求的用途
     * @param requestCode           请求码
     * @param requestPermissionsTip 请求的权限列表
     * @param listener              结果回调
     * @param needPhoneState        是否需要READ_PHONE_STATE
     * @param checkKey              是否检查key
     */
    @SuppressLint("CheckResult")
    public boolean checkAndRequestPermissionFull(String key, final int requestCode, Map<String, String> requestPermissionsTip,
                                                 PermissionListener listener, boolean needPhoneState, boolean checkKey) {

        // A null or empty map throws before any state is touched.
        if (requestPermissionsTip == null || requestPermissionsTip.size() == 0) {
            throw new RuntimeException("checkAndRequestPermission(int requestCode, Map<String, String> requestPermissionsTip, OnCheckPermissionResult onCheckPermissionResult) 请求权限不能为空");
        }
        // While a request is open, a second call returns false without changing state or calling
        // its listener.
        if (requesting) return false;
        requesting = true;
        // The caller's map is kept as the tip source, and READ_PHONE_STATE may be put into that
        // same map below, so the caller sees the change.
        ungrantedPermissions = new ArrayList<>(requestPermissionsTip.keySet());
        permissionListener = listener;
        pendingRequestCode = requestCode;
        permissionTips = requestPermissionsTip;
        //当前版本小于23不验证
        if (Build.VERSION.SDK_INT >= 23) {
            // shouldRequestReadPhoneState records the time whenever it returns true, so calling it
            // uses up the day's allowance even when the permission is already granted and nothing
            // is added.
            if (needPhoneState && shouldRequestReadPhoneState()) {
                if (!com.bytedance.sdk.commonsdk.biz.proguard.v5.a.a(this, Manifest.permission.READ_PHONE_STATE))
                    requestPermissionsTip.put(Manifest.permission.READ_PHONE_STATE, null);
            }
            // Rebuilt so an added READ_PHONE_STATE is checked too.
            ungrantedPermissions = new ArrayList<>(requestPermissionsTip.keySet());

            // When everything is already granted, mode 0 finishes the request itself; the returned
            // list is then empty and the method falls through to return false.
            pendingPermissions = filterDeniedPermissions(MODE_NONE);
            if (pendingPermissions.size() > 0) {
                //如果需要读取手机信息，并且没有请求过，则补加加入这个权限
                if (needPhoneState && !requestPermissionsTip.containsKey(Manifest.permission.READ_PHONE_STATE)
                        && shouldRequestReadPhoneState()) {
                    // The phone permission goes into the map, the ungranted list and the queue, so
                    // it is requested and reported like the others.
                    if (!com.bytedance.sdk.commonsdk.biz.proguard.v5.a.a(this, Manifest.permission.READ_PHONE_STATE)) {
                        requestPermissionsTip.put(Manifest.permission.READ_PHONE_STATE, null);
                        ungrantedPermissions.add(Manifest.permission.READ_PHONE_STATE);
                        pendingPermissions.add(Manifest.permission.READ_PHONE_STATE);
                    }
                }

                // The request flow starts when key checking is off, the key's interval has passed,
                // or a.b().o() returns true. Otherwise no system prompt appears and the settings
                // dialog is the only route.
                if (!checkKey || shouldRequestByKey(key) || a.b().o()) {
                    // The helper's Boolean result picks the path: true starts the one-by-one
                    // system requests, and false finishes with the current split and no dialog.
                    permissionHelper.requestPermissionsWithMap(this, requestPermissionsTip).subscribe(new Consumer<Boolean>() {

                        @Override
                        public void accept(Boolean result) throws Exception {
                            if (result) {
                                requestNextPermission(requestCode);
                            } else {
                                filterDeniedPermissions(1);
                            }

                        }
                    });
                    // true means a request is in progress and the listener will be called later.
                    return true;
                } else {
                    filterDeniedPermissions(2);
                    return false;
                }
            }
            // Reached only after mode 0 has already dispatched an all-granted result.
            requesting = false;
            return false;
        } else {
            finishPermissionRequest(ungrantedPermissions, null);
        }
        requesting = false;
        return false;
    }

    /**
     * 读取手机信息权限，一天只请求一次
     */
    public boolean shouldRequestReadPhoneState() {
        // The "app_options" entry "last_request_read_phone" holds the epoch millis of the last
        // allowed request, or 0 if never set, which formats to a far-past day. Days are compared
        // by date, not as 24-hour spans: 23:50 and then 00:10 the next day give different yyyyMMdd
        // strings, so the result is true. Returning true stores now, so a second call on the same
        // day returns false.
        SharedPreferences pref = getSharedPreferences("app_options", Context.MODE_PRIVATE);
        long lastRequest = pref.getLong("last_request_read_phone", 0);
        long now = System.currentTimeMillis();
        // SimpleDateFormat uses the default time zone, so the day boundary follows the device's
        // zone.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date nowDate = new Date(now);
        Date lastRequestDate = new Date(lastRequest);
        String nowStr = simpledateformat.format(nowDate);
        String lastResultStr = simpledateformat.format(lastRequestDate);
        if (nowStr.equals(lastResultStr)) return false;
        pref.edit().putLong("last_request_read_phone", now).apply();
        return true;
    }

    /**
     * 2天请求一次的权限申请，根据key来判断，key为空则直接返回true
     */
    public boolean shouldRequestByKey(String key) {
        // A null or empty key always allows and records nothing.
        if (TextUtils.isEmpty(key)) return true;
        SharedPreferences pref = getSharedPreferences("app_options", Context.MODE_PRIVATE);
        long lastRequest = pref.getLong("last_request_" + key, 0);
        long now = System.currentTimeMillis();
        // 1000 * 60 * 60 * 24 * 2 = 172,800,000 ms, two days, which still fits in int. For key
        // "camera" stored a day ago, about 86,400,000 ms have passed, so the result is false and
        // the stored time stays unchanged.
        if (now - lastRequest < 1000 * 60 * 60 * 24 * 2) return false;
        pref.edit().putLong("last_request_" + key, now).apply();
        return true;
    }


    /**
     * 标记下次onStart时不处理插屏和延时弹窗
     */
    public void markResultReturned() {
        // The next onStart uses this once: it skips the interstitial and the delayed popup and
        // resets the resume timer.
        resultReturned = true;
    }


    /**
     * Does nothing if the checker was set to null.
     */
    protected void resetResumeTimer() {
        if (resumeChecker != null) {
            resumeChecker.resetTimer();
        }
    }

    protected
    @Nullable
    RelativeLayout getAdContainer() {
        // No container by default; subclasses may override.
        return null;
    }

    public void setResumeChecker(ResumeChecker resumeChecker) {
        this.resumeChecker = resumeChecker;
    }

    /**
     * 展示插屏广告
     */
    public void showInterstitialAd() {
        // Uses the "interstitial_window" placement, the same one onStart passes.
        AdManager.getInstance().showInterstitial(this, "interstitial_window");
    }

    /**
     * 无条件展示评分对话框
     */
    public void showRateDialog() {
        ActivityUtils.showRateDialog(new WeakReference<>(this));
    }
    /**
     * 按reward策略展示激励广告
     */
    public void showRewardAd(ViewGroup container) {
        // Does nothing when there is no "reward" strategy or its isShow is false. Otherwise the
        // strategy ad comes from c5.j.a, gets a listener, and i is called with the container.
        AdStrategy strategy = AdManager.getInstance().getStrategy("reward");
        if (strategy != null && strategy.isShow()) {
            AbstractStrategyAd strategyAd = com.bytedance.sdk.commonsdk.biz.proguard.c5.j.a(strategy);
            strategyAd.setListener(new AbstractStrategyAd.StrategyAdAdapter() {
                @Override
                public void onAdSelected(AdBase ad) {
                    // Only a RewardAd gets a listener: its h callback shows the ad on this
                    // activity, and all its other callbacks are empty.
                    if (ad instanceof RewardAd) {
                        ad.addListener(new RewardAd.RewardListener() {
                            @Override
                            public void h() {
                                ((RewardAd) ad).show(AdBaseActivity.this);
                            }

                            @Override
                            public void c() {

                            }

                            @Override
                            public void onRewardFailed(String message) {

                            }

                            @Override
                            public void d() {

                            }

                            @Override
                            public void onRewardVerified() {

                            }

                            @Override
                            public void onRewardCompleted() {

                            }

                            @Override
                            public void g(String error) {

                            }
                        });
                    }
                }

                @Override
                public void onNoAd() {
                    // No-ad handling is left to the adapter's default.
                    super.onNoAd();
                }
            });
            strategyAd.i(container);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result marks the next onStart, which then skips the interstitial and
        // delayed popup.
        resultReturned = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending popup and closes the tip and dialog before the window goes away. It
        // then destroys each loaded ad and passes the listener from initAds to s.
        if (pendingPopupTask != null) {
            mainHandler.removeCallbacks(pendingPopupTask);
            pendingPopupTask = null;
        }
        removeTipPopup();
        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }
        if (secondAd != null) {
            secondAd.destroy();
        }
        if (firstAd != null) {
            firstAd.destroy();
        }
        if (thirdAd != null) {
            thirdAd.destroy();
        }
        if (fourthAd != null) {
            fourthAd.destroy();
        }
        AdProxy.getAdController().s(connectionListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // null is checked first because comparing the boxed code with an int unboxes it. Results
        // for other codes, or after the request has ended, are ignored.
        if (pendingRequestCode != null && requestCode == pendingRequestCode) {
            // grantResults is not read here; the final check in filterDeniedPermissions decides
            // what counts as granted.
            requestNextPermission(requestCode);
        }
    }


///////////////////////////////planB/////////////////////////

    private class ResumeCheckerImpl implements ResumeChecker {
        /**
         * Epoch millis of the last onHidden, or 0 when there is no background period to measure.
         */
        private long lastHiddenTime;

        @Override
        public void resetTimer() {
            lastHiddenTime = 0;
        }

        @Override
        public boolean isExpired() {
            // Example: hidden at 10,000 and checked at 14,000 gives 4,000 ≤ 6,000, so not expired,
            // and the mark moves to 14,000. A check at 21,000 then measures 7,000 > 6,000 and
            // returns true. Each check that is not expired restarts the window from now.
            if (lastHiddenTime == 0) return false;
            long now = System.currentTimeMillis();
            long duration = now - lastHiddenTime;
            if (duration > RESUME_TIMEOUT_MS) {
                return true;
            }
            lastHiddenTime = now;
            return false;
        }

        @Override
        public void onHidden() {
            lastHiddenTime = System.currentTimeMillis();
        }
    }

    /**
     * onStop calls onHidden to mark the move to background; onStart uses isExpired and resetTimer.
     */
    public interface ResumeChecker {
        void resetTimer();

        boolean isExpired();

        void onHidden();
    }

    @Override
    @Deprecated
    public void h() {

    }

    @Deprecated
    public void onLegacyRateCheck() {
    }

    @Deprecated
    public void onLegacyAppCheck(AdBaseApplication application) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Everything below needs an AdBaseApplication; with any other application only the base
        // start runs.
        if (!(getApplication() instanceof AdBaseApplication)) return;

        AdBaseApplication application = (AdBaseApplication) getApplication();
        // prepareStart and finishStart wrap the interstitial step; isDelayPopupNeeded is read
        // right after prepareStart.
        application.prepareStart();
        boolean processDelay = application.isDelayPopupNeeded();

        //处理插屏广告
        if (!resultReturned) {
            // Skipped when the application reports an ad already showing or refuses an
            // interstitial.
            if (!application.isAdShowing() && application.canShowInterstitial()) {
                AdManager.getInstance().showInterstitialOnStart(this, "interstitial_window",null);
            }
        }
        application.finishStart();

        // A returned result takes priority over the delayed popup: the application is told, the
        // timer is reset, and no popup task is posted.
        if (resultReturned) {
            application.onResultReturned();
            //重置resume计时器
            if (resumeChecker != null) {
                resumeChecker.resetTimer();
            }
        } else if (processDelay) {
            //处理资源延时刷新
            refreshAdIfExpired(application);
            // On this path the timer ends up reset whether or not it had expired.
            if (resumeChecker != null) {    //完全启动到resume的时间不会计算为后台时间
                resumeChecker.resetTimer();
            }
            logDebug("planB try to delay popup rate or ad ");
            // The earlier task is removed first so at most one popup is pending; it runs 1500 ms
            // later unless onStop or onDestroy removes it.
            if (pendingPopupTask != null) {
                mainHandler.removeCallbacks(pendingPopupTask);
            }
            pendingPopupTask = new DelayedPopupTask();
            mainHandler.postDelayed(pendingPopupTask, 1500);
        }
        //重置完成状态
        resultReturned = false;
        Log.d("lordavia_tag","onStart");
        // When a settings dialog is still held and a request is open, re-filtering in mode 1
        // finishes the request with the current grant state and dismisses the dialog.
        if (settingsDialog != null && ungrantedPermissions != null) {
            filterDeniedPermissions(1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getApplication() instanceof AdBaseApplication) {
            AdBaseApplication application = (AdBaseApplication) getApplication();
            // When the topmost activity has stopped, the application's delayed runnable is reset
            // and this activity's pending popup is dropped.
            if (application.isTopMostStopped()) {
                logDebug("planB last topMostActivityStopped try to reset delay runnable");
                application.resetDelayRunnable();
                if (pendingPopupTask != null) {
                    mainHandler.removeCallbacks(pendingPopupTask);
                    pendingPopupTask = null;
                }
            }
            // The background time is marked only when the application reports entering background.
            if(resumeChecker!=null&&application.isEntryBackground()){
                logDebug(" resumeChecker.onHidden() isEntryBackground:"+application.isEntryBackground());
                resumeChecker.onHidden();
            }
        }
    }

    /**
     * Called once per finished request; deniedList is null below API 23, and aftersetting is true
     * only when the user chose to open settings.
     */
    public interface PermissionListener {
        void onPermissionResult(int requestCode, List<String> acceptedList, List<String> deniedList, boolean aftersetting);
    }


    private final class DelayedPopupTask implements Runnable {
        @Override
        public void run() {
            // Checks the application type again when it fires, then takes the rate-dialog path.
            if (getApplication() != null
                    && getApplication() instanceof AdBaseApplication) {
                showRateDialogOrAd();
            }
        }
    }
    /**
     * 格式化字符串，加上换行
     */
    public String buildTip(@StringRes int stringResId) {
        // Adds HTML line breaks: "Camera" becomes "Camera<br/><br/>". The breaks render only where
        // the text is parsed as HTML.
        return getString(stringResId) + "<br/><br/>";
    }

    /**
     * 格式化字符串，加上两个描述。
     */
    public String buildTwoTips(@StringRes int stringResId, @StringRes int stringResId1) {
        // One break between the two strings and two at the end: "A" and "B" give
        // "A<br/>B<br/><br/>".
        return getString(stringResId) + "<br/>" + getString(stringResId1) + "<br/><br/>";
    }

}
