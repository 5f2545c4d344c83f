/*
 * Drives an about screen: it shows the app version, opens detail, developer and web pages, toggles
 * personalized-ads consent, and runs a check-download-install update flow. Tapping the version row
 * shows a loading view, then either reuses a finished download or calls checkUpdate, whose server
 * reply may open a confirm dialog that starts an InstallUtils download reporting to
 * downloadListener. On completion onDownloadComplete checks install permission and calls
 * installApk, or offers the permission settings first. The downloading and downloaded flags are
 * shared by these callbacks, the back key handler and the click handler, and onCreate must build
 * downloadListener before any download can start.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.maning.updatelibrary.InstallUtils;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.electrodrumpad.utils.NetworkUtils;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.userdatacollection.core.consent.ConsentManager;
import com.lordavia.userdatacollection.core.impl.DefaultUserDataCollection;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout loadingLayout, newVersionLayout, downloadLayout;
    private ProgressBar progressBar;
    private TextView lookApkText, versionText;
    private Activity activity;
    /**
     * Base for the update download; it comes from the electrodrumpad.backend system property when
     * set, otherwise a fixed host, with /v1/ appended, and the data string of the update reply is
     * appended to it as the file path.
     */
    private String baseDownloadUrl = System.getProperty("electrodrumpad.backend", "https://gz.bcebos.com") + "/v1/";
    /**
     * Fixed location on external storage where the update APK is written; showExitDialog deletes
     * this file when a download is abandoned.
     */
    private String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/electrodrumpad/update.apk";
    /**
     * Set by onDownloadComplete and read later, from the permission callbacks and from a repeat
     * tap on the version row, so the saved APK can be installed without downloading again.
     */
    private String downloadPath ;
    /**
     * downloading makes the back key ask before leaving; downloaded, set once progress reaches
     * 100, makes the version row skip the server check.
     */
    private boolean downloading = false, downloaded = false;
    private ConfirmDialog confirmDialog;

    // 个性化广告开关相关变量
    private SwitchCompat personalizeSwitch;
    private View consentLine;
    /**
     * Last consent state returned by the consent check; stays null until loadConsentStatus
     * succeeds, and while null the switch listener ignores changes.
     */
    private ConsentManager consentInfo;

    /**
     * 隐私信息授权管理相关方法
     */
    private final com.bytedance.sdk.commonsdk.biz.proguard.consent.ConsentApi policyProvider = new DefaultUserDataCollection();

    //检测是否更新
    private void checkUpdate(){
        // The request is sent with two fixed string arguments; the reply is read as an update
        // answer, where code 0 plus non-null data means a relative path to download.
        ApiRequestService.getInstance().redeemCode("3.12.2", "mi").subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("setIntegral loadData onSubscribe.");
            }

            @Override
            public void onNext(final ResponseResult<String> response) {
                loadingLayout.setVisibility(View.GONE);
                if (response.getCode() != 0) {
                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(activity, R.string.no_update_app);
                    return;
                }
                Logger.debug("app下载地址:" + baseDownloadUrl+response.getData());
                if (response.getData() != null){
                    // The reply can arrive after the user has left; a dialog built on a destroyed
                    // activity cannot be shown, so the callback stops here.
                    if (isDestroyed()) {
                        return;
                    }
                    Dialog dialog = new ConfirmDialog(activity, getResources().getString(R.string.yes_update_app), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onYes() {
                            downloadLayout.setVisibility(View.VISIBLE);
                            // The full URL is baseDownloadUrl followed by the returned path;
                            // progress and completion come back through downloadListener, which
                            // onCreate must already have built.
                            InstallUtils.with(AboutUsActivity.this)
                                    .setApkUrl(baseDownloadUrl+response.getData())
                                    .setApkPath(apkPath)
                                    .setCallBack(downloadListener)
                                    .startDownload();
                        }
                        @Override
                        public void onNo() {
                        }
                    });
                    // Tapping outside the dialog dismisses it without starting a download.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }else {
                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(activity, R.string.no_update_app);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Hides the loading view on failure too, otherwise it would stay visible with no
                // reply shown.
                loadingLayout.setVisibility(View.GONE);
                Logger.warn("setIntegral loadData onError.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("setIntegral loadData onSubscribe.");
            }
        });
    }
    /**
     * Built once in initDownloadListener and handed to InstallUtils both when a download starts
     * and again in onResume.
     */
    private InstallUtils.DownloadCallBack downloadListener;
    private void initDownloadListener(){
        downloadListener = new InstallUtils.DownloadCallBack() {
            @Override
            public void onStart() {
                Logger.debug("InstallUtils---onStart");
            }

            @Override
            public void onLoading(long max, long progress) {
                // Multiplying before dividing keeps precision in long arithmetic: 512 of 1024
                // bytes gives 51200 / 1024 = 50, whereas dividing first would give 0.
                int pro = (int) ((progress * 100) / max);
                lookApkText.setText(R.string.update_app_loading);
                progressBar.setProgress(pro);
                // Taps on the version row are blocked while a download runs so the check is not
                // run again mid-download; the fail and install paths re-enable it.
                newVersionLayout.setClickable(false) ;
                Logger.debug("下载进度:" + pro + "%");
                downloading = true;
                if (pro >= 100) {
                    downloaded = true;
                }
            }
            @Override
            public void onComplete(String path) {
                onDownloadComplete(path);
            }
            @Override
            public void onFail(Exception e) {
                // Clearing downloading lets the back key leave without the cancel prompt; the row
                // becomes tappable again so the user can retry.
                downloading = false;
                progressBar.setProgress(0);
                lookApkText.setText(R.string.update_app_error);
                newVersionLayout.setClickable(true);
                downloadLayout.setVisibility(View.GONE);
                Logger.debug("InstallUtils---onFail:" + e.getMessage());
            }

            @Override
            public void cancle() {
                Logger.debug("InstallUtils---cancle");
            }
        };
    }

    private void initPersonalizeSwitch() {
        personalizeSwitch = findViewById(R.id.switch_personalize);
        consentLine = findViewById(R.id.consent_line);
        personalizeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // No consent data has loaded yet, so there is nothing to send; the toggle just
                // stays as the user set it.
                if (consentInfo == null) {
                    return;
                }
                ConsentManager.ConsentStatus requestStatus = consentInfo.getConsentStatus();
                // A switch state that already matches the stored status is ignored; this is what
                // stops the setChecked calls in the callbacks below from triggering another
                // consent request.
                if (!isChecked && requestStatus == ConsentManager.ConsentStatus.NON_PERSONALIZED) {
                    return;
                }
                if (isChecked && requestStatus == ConsentManager.ConsentStatus.PERSONALIZED) {
                    return;
                }
                // The current consent data goes with the request; the result, not the user's
                // toggle, decides the final switch position.
                com.bytedance.sdk.commonsdk.biz.proguard.consent.ConsentManager.getInstance().checkWithData(AboutUsActivity.this, consentInfo, new com.bytedance.sdk.commonsdk.biz.proguard.consentcheck.ConsentCallback() {
                    @Override
                    public void onSuccess(ConsentManager consentManager) {
                        consentInfo = consentManager;
                        if (consentInfo.getConsentStatus() == ConsentManager.ConsentStatus.PERSONALIZED) {
                            personalizeSwitch.setChecked(true);
                        } else {
                            personalizeSwitch.setChecked(false);
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        // On failure the switch snaps back to match the last known status.
                        personalizeSwitch.setChecked(consentInfo.getConsentStatus() == ConsentManager.ConsentStatus.PERSONALIZED);
                    }
                });
            }
        });
        // 获取用户授权信息
        loadConsentStatus();
    }

    private void loadConsentStatus() {
        com.bytedance.sdk.commonsdk.biz.proguard.consent.ConsentManager.getInstance().check(AboutUsActivity.this, new com.bytedance.sdk.commonsdk.biz.proguard.consentcheck.ConsentCallback() {
            @Override
            public void onSuccess(ConsentManager consentManager) {
                // The switch and its divider are shown only when the consent result says consent
                // is required; otherwise, and on any failure, both are hidden.
                if (consentManager.isConsentRequired()) {
                    personalizeSwitch.setVisibility(View.VISIBLE);
                    consentLine.setVisibility(View.VISIBLE);
                    if (consentManager.getConsentStatus() == ConsentManager.ConsentStatus.PERSONALIZED) {
                        personalizeSwitch.setChecked(true);
                    } else {
                        personalizeSwitch.setChecked(false);
                    }
                } else {
                    personalizeSwitch.setVisibility(View.GONE);
                    consentLine.setVisibility(View.GONE);
                }
                // Assigned after setChecked, so the listener call that setChecked triggers on
                // first load still sees null and returns without sending a request.
                consentInfo = consentManager;
            }

            @Override
            public void onFail(String errorMsg) {
                personalizeSwitch.setVisibility(View.GONE);
                consentLine.setVisibility(View.GONE);
            }
        });
    }

    private void showVersion(){
        versionText.setText(getResources().getString(R.string.app_versions, "3.12.2"));
    }

    private void initViews(){
        // Kept so the anonymous callbacks can pass this activity as a context.
        activity = this;
        loadingLayout = findViewById(R.id.load);
        loadingLayout.setVisibility(View.GONE);
        downloadLayout = findViewById(R.id.download);
        downloadLayout.setVisibility(View.GONE);
        lookApkText = findViewById(R.id.look_apk);
        versionText = findViewById(R.id.versions);
        newVersionLayout = findViewById(R.id.is_new_versions);
        progressBar = findViewById(R.id.progress);
        progressBar.setProgress(0);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.is_new_versions).setOnClickListener(this);
        findViewById(R.id.about_us).setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        findViewById(R.id.priivacy_plicy).setOnClickListener(this);
        findViewById(R.id.copyright).setOnClickListener(this);
        findViewById(R.id.about_developer).setOnClickListener(this);
    }


    private void installApk(String path) {
        // Cleared before installing so the back key no longer asks to cancel a download.
        downloading = false;
        InstallUtils.installAPK(this, path, new InstallUtils.InstallCallBack() {
            @Override
            public void onSuccess() {
                downloading = false;
                progressBar.setProgress(0);
                newVersionLayout.setClickable(true);
                downloadLayout.setVisibility(View.GONE);
                lookApkText.setText(R.string.look_app_versions);
                com.bytedance.sdk.commonsdk.biz.proguard.h6.i.d(activity, "正在安装程序", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFail(Exception e) {
                downloading = false;
                newVersionLayout.setClickable(true);
                progressBar.setProgress(0);
                downloadLayout.setVisibility(View.GONE);
                lookApkText.setText(R.string.update_app_error);
                Logger.debug("安装失败:" + e.toString());
            }
        });
    }

    private void showExitDialog() {
        confirmDialog = new ConfirmDialog(this, getResources().getString(R.string.is_no_download), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onYes() {
                // Stops the running download and removes the partial file at apkPath before the
                // screen closes.
                InstallUtils.cancleDownload();
                FileUtils.delete(new File(apkPath));
                finish();
            }

            @Override
            public void onNo() {
            }
        });
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    private void onDownloadComplete(String path) {
        loadingLayout.setVisibility(View.GONE);
        Logger.debug("InstallUtils---onComplete:" + path);
        // Saved so both permission branches, including the later settings callback, install the
        // same file.
        downloadPath = path;
        // With the unknown-sources install permission the APK is installed at once; without it the
        // update UI is reset and a dialog offers to open the permission settings.
        InstallUtils.checkInstallPermission(AboutUsActivity.this, new InstallUtils.InstallPermissionCallBack() {
            @Override
            public void onGranted() {
                //有未知应用安装权限
                installApk(downloadPath);
            }

            @Override
            public void onDenied() {
                //无未知应用安装权限
                newVersionLayout.setClickable(true);
                downloadLayout.setVisibility(View.GONE);
                progressBar.setProgress(0);
                lookApkText.setText(R.string.look_app_versions);
                //没有未知来源安装权限
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.hint))
                        .setMessage(getString(R.string.download_app))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //开启设置安装未知来源应用权限界面
                                InstallUtils.openInstallPermissionSetting(AboutUsActivity.this, new InstallUtils.InstallPermissionCallBack() {
                                    @Override
                                    public void onGranted() {
                                        loadingLayout.setVisibility(View.GONE);
                                        // After the user grants permission in settings,
                                        // installation resumes from the saved downloadPath without
                                        // a new download.
                                        installApk(downloadPath);
                                    }
                                    @Override
                                    public void onDenied() {
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }).create().show();
            }

        });
    }
    @Override
    public void onClick(View v) {
        // One Intent is reused for whichever detail screen the tapped id opens; the web-page cases
        // do not use it.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.is_new_versions://监测是否更新
                loadingLayout.setVisibility(View.VISIBLE);
                // When checkNetworkOrToast returns true the loading view is hidden again and no
                // request is made; otherwise a finished download is installed directly or the
                // server is asked for an update.
                if (NetworkUtils.checkNetworkOrToast(this)) {
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    if (downloaded){
                        onDownloadComplete(downloadPath);
                    }else {
                        checkUpdate();
                    }

                }
                break;
            case R.id.about_us:
                i.setClass(this, AboutUsDetailsActivity.class);
                startActivity(i);
                break;
            case R.id.about_developer:
                i.setClass(this, AboutDevelopersActivity.class);
                startActivity(i);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.priivacy_plicy:
                // 隐私政策
                WebViewActivity.start(this,
                        policyProvider.getPrivacyUrl(this), getString(R.string.priivacy_plicy));
                break;
            case R.id.user_agreement:
                // 用户协议
                WebViewActivity.start(this,
                        policyProvider.getUserAgreementUrl(this), getString(R.string.user_agreement));
                break;
            case R.id.copyright:
                // 版权声明
                WebViewActivity.start(this,
                        "https://www.vendor.example/musicpads/copyright.html", getString(R.string.copyright));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
        showVersion();
        // Must run before any tap on the version row, because checkUpdate and onResume hand this
        // listener to InstallUtils.
        initDownloadListener();
        showFloatAd((ViewGroup) findViewById(R.id.float_ad));
        initPersonalizeSwitch();
    }

    /**
     * 返回前提示
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key during a download is intercepted; returning true swallows it so the
        // exit dialog decides whether to cancel and leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (downloading) {
                showExitDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a download is still in progress when the screen resumes, the callback is registered
        // again so progress and completion keep updating this screen.
        if (InstallUtils.isDownloading()) {
            InstallUtils.setDownloadCallBack(downloadListener);
        }
    }

}
