/*
 * Shows the user's point balance, the VIP expiry time and four daily tasks (sign in, share,
 * create, watch an ad), and runs the actions behind each task button. onCreateView binds the views
 * and fills them with placeholder values through showLocalIntegral. When the network check passes,
 * it then calls loadData to fetch the real balance, the per-task rewards and the user's progress.
 * A registered IntegralChangeReceiver reruns loadData whenever a points change is broadcast. The
 * watch-ad button goes through showRewardAd, and points are requested from IntegralUtils only when
 * a reward ad completes. The rendering methods use view fields that are assigned only in
 * onCreateView, so they depend on that having run first.
 */
package com.lordavia.electrodrumpad.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.sdk.commonsdk.biz.proguard.c5.j;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.g;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker;
import com.lordavia.ad.AbstractStrategyAd;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.AdBase;
import com.lordavia.ad.base.RewardAd;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.BaseActivity;
import com.lordavia.electrodrumpad.activitys.IntegralListActivity;
import com.lordavia.electrodrumpad.activitys.LightKitListActivity;
import com.lordavia.electrodrumpad.activitys.RecordActivity;
import com.lordavia.electrodrumpad.activitys.SuperActivity;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.billing.IntegralChangeReceiver;
import com.lordavia.electrodrumpad.entity.Conversion;
import com.lordavia.electrodrumpad.entity.ConversionIntegrl;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.IntegralUtils;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.NetworkUtils;
import com.lordavia.electrodrumpad.widget.AdProgressDialog;
import com.lordavia.electrodrumpad.widget.PermissionTipDialog;
import com.lordavia.electrodrumpad.widget.RecordTipsDialog;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is the single click listener for every task and navigation button, and onClick
 * tells them apart by view id.
 */
public class IntegralFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated only while null, so a later onCreateView reuses the same view tree and the same
     * TextViews.
     */
    private View rootView;

    /**
     * The host activity, captured in onCreateView, is used as the Context for dialogs and toasts
     * and is cast to BaseActivity where its helpers are needed.
     */
    private Context activityContext;
    /**
     * The private "Integral" preferences file; showLocalIntegral reads its "user_num" entry as a
     * fallback balance.
     */
    private SharedPreferences preferences;
    private LinearLayout integralLayout1;
    private LinearLayout integralLayout2;
    private TextView integralText;
    private TextView deadlineText;
    private TextView signInDegreeText;
    private TextView shareDegreeText;
    private TextView createDegreeText;
    private TextView watchAdDegreeText;
    private LinearLayout loadLayout;
    private TextView goSignInButton;
    private TextView goShareButton;
    private TextView goCreateButton;
    private TextView goWatchAdButton;
    private TextView getLightText;
    /**
     * Created on the first showRewardAd call and reused afterwards, so its cancel listener is
     * attached only once.
     */
    private AdProgressDialog adProgressDialog;
    /**
     * Set by the progress dialog's cancel listener; a reward ad that finishes loading after a
     * cancel is not shown.
     */
    private boolean adCancelled = false;
    /**
     * The balance and the four per-task reward values from the last successful server response,
     * later written into the reward labels by refreshAddIntegral.
     */
    private int integralNum;
    private int signInIntegral;
    private int shareIntegral;
    private int createIntegral;
    private int watchAdIntegral;
    /**
     * Registered in onCreateView and unregistered there again before re-registering, and also in
     * onDestroy.
     */
    IntegralChangeReceiver changeReceiver;
    private TextView deadlineLabel;
    private TextView surplusText;
    private TextView getFxText;
    /**
     * Cleared when a load starts and set again when a response or error arrives.
     */
    private boolean loading = false;

    /**
     * Fetches the points data and redraws the screen from it. Only a response with code 0 changes
     * the screen; any other code and any error leave the placeholder values from showLocalIntegral
     * in place.
     */
    private void loadData() {
        setLoading(false);
        UserRepository.getInstance().getConversionIntegral("mi").subscribe(new Observer<ResponseResult<ConversionIntegrl>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("IntegralFrament loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<ConversionIntegrl> integralResponseResult) {
                // Set on both success and error, so isLoading returns true once any answer has
                // arrived.
                setLoading(true);
                if (integralResponseResult.getCode() == 0) {
                    integralText.setText(integralResponseResult.getData().getNum() + "");
                    // Without a user file the locally tracked balance replaces the server figure
                    // on screen. A negative local value, for example -5, makes the code delete the
                    // local total and show "0" instead.
                    if (UserRepository.getInstance().hasNoUserFile()) {
                        if (IntegralUtils.getUsedIntegral() >= 0) {
                            integralText.setText(IntegralUtils.getUsedIntegral() + "");
                        } else {
                            IntegralUtils.deleteIntegralTotal();
                            integralText.setText("0");
                        }
                    }
                    // integralNum keeps the server number even when the label shows the local
                    // balance.
                    integralNum = integralResponseResult.getData().getNum();
                    signInIntegral = integralResponseResult.getData().getConversion().getSign_in_integral();
                    shareIntegral = integralResponseResult.getData().getConversion().getChare_integral();
                    createIntegral = integralResponseResult.getData().getConversion().getTranscribe_integral();
                    watchAdIntegral = integralResponseResult.getData().getConversion().getAdvertis_integral();
                    // A null user_conversion means there is no per-user progress, so each task is
                    // drawn as 0 of its target; otherwise the user's counts decide which tasks
                    // show as complete.
                    if (integralResponseResult.getData().getUser_conversion() == null) {
                        showInitialTasks(integralResponseResult.getData());
                    } else {
                        updateTasksWithUser(integralResponseResult.getData());
                    }
                    // Runs after the four reward fields are assigned so the labels show the values
                    // just received.
                    refreshAddIntegral();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The error is only logged, so the screen keeps whatever was drawn before.
                setLoading(true);
                Logger.warn("IntegralFrament loadData onError.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("IntegralFrament loadData onSubscribe.");
            }
        });
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0
     * when the fragment has no activity; onCreateView uses it to size a spacer view.
     */
    private int getStatusBarHeight() {
        final Activity activity = getActivity();
        if (activity == null) return 0;
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Unregisters the receiver that onCreateView registered so that later broadcasts no longer
     * call loadData.
     */
    @Override
    public void onDestroy() {
        if (changeReceiver != null) {
            LocalBroadcasts.unregister(changeReceiver);
        }
        super.onDestroy();
    }


    /**
     * The request code that onRequestPermissionsResult reacts to; the share flow asks through
     * BaseActivity with code 20 instead.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;
    /**
     * Starts at -1 and is set to 1 when a request with REQUEST_CODE_PERMISSIONS comes back with a
     * denial.
     */
    int permissionState = -1;
    PermissionTipDialog permissionTipDialog;

    /**
     * Returns false on the first PERMISSION_DENIED and true otherwise, including for an empty
     * array, where the loop never runs.
     */
    private boolean allGranted(int[] grantResults) {
        boolean allGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    /**
     * Ads are shown unless the app reports ad-free mode; the watch-ad task row depends on this.
     */
    private boolean shouldShowAds() {
        return !MyApp.isAdFree();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        // An empty permissions array means the request was interrupted, so nothing is done.
        if (permissions.length == 0) return;
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Once every permission is granted the reward-ad flow starts.
            if (allGranted(grantResults)) {
                showRewardAd();
            } else {
                // Builds the tip text from the denied permissions, but only READ_PHONE_STATE adds
                // a sentence, so other denials can leave the description empty. The loop indexes
                // grantResults by the permission index, which relies on both arrays having the
                // same length.
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                            stringBuilder.append(getString(R.string.desc_read_phone_state));
                        }

                    }
                }
                permissionState = 1;
                showPermissionTip(stringBuilder.toString());
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Formats the current time to minute precision and parses it back, which drops the seconds.
     * For example, 10:30:45 becomes 10:30, so a deadline in the same minute still counts as not
     * yet passed. The comparison is inclusive, and if either string fails to parse the method
     * returns false. Both values use the default time zone of SimpleDateFormat.
     */
    private boolean isBeforeDeadline(String strDeadline) {
        String pattern = "yyyy-MM-dd HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String date = format.format(new Date());//format风格的时间格式格式化当前时间

        Date deadline = null;
        Date nowtime = null;
        try {
            nowtime = format.parse(date);//把字符串转换为date类型
            deadline = format.parse(strDeadline);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (nowtime != null && deadline != null && nowtime.getTime() <= deadline.getTime());
    }

    /**
     * Shows the expiry label and value only when an expiry text exists and is not yet past;
     * otherwise both views are hidden.
     */
    private void updateDeadline() {
        String deadlineStr = IntegralUtils.getVipExpireDateText();
        if (deadlineStr != null && isBeforeDeadline(deadlineStr)) {
            deadlineText.setText(deadlineStr);
            deadlineLabel.setVisibility(View.VISIBLE);
            deadlineText.setVisibility(View.VISIBLE);
        } else {
            deadlineLabel.setVisibility(View.GONE);
            deadlineText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the screen without the network. The balance comes from "user_num" in preferences (0 if
     * absent), or from the local used balance when there is no user file. The tasks show a
     * placeholder Conversion with targets 1, 1, 1 and 2 and rewards 10, 40, 40 and 50.
     * onCreateView calls this before loading, and again when the network check fails.
     */
    private void showLocalIntegral() {
        int uNum = preferences.getInt("user_num", 0);
        integralText.setText(uNum + "");

        ConversionIntegrl conversionIntegrl = new ConversionIntegrl();
        Conversion conversion = new Conversion();
        conversion.setSign_in_num(1);
        conversion.setChare_num(1);
        conversion.setTranscribe_num(1);
        conversion.setAdvertis_num(2);
        // The reward labels are set only while the fragment is attached, because setIntegralTexts
        // reads string resources.
        if (isAdded()) {
            setIntegralTexts(10, 40, 40, 50);
        }
        conversionIntegrl.setConversion(conversion);
        showInitialTasks(conversionIntegrl);

        if (UserRepository.getInstance().hasNoUserFile()) {
            integralText.setText(IntegralUtils.getUsedIntegral() + "");
        }
    }

    /**
     * Writes each task's reward using the add_integral format string, with the number wrapped in a
     * red font tag that Html.fromHtml turns into styled text. For example, 40 appears red inside
     * that resource's sentence.
     */
    private void setIntegralTexts(int signInIntegral, int shareIntegral, int createIntegral, int watchAdIntegral) {
        if (isDetached()) return;
        ((TextView) rootView.findViewById(R.id.sign_in_integral))
                .setText(Html.fromHtml(getResources().getString(R.string.add_integral, "<font color=\"#FF4B4B\">" + signInIntegral + "</font>")));
        ((TextView) rootView.findViewById(R.id.share_integral))
                .setText(Html.fromHtml(getResources().getString(R.string.add_integral, "<font color=\"#FF4B4B\">" + shareIntegral + "</font>")));
        ((TextView) rootView.findViewById(R.id.creat_integral))
                .setText(Html.fromHtml(getResources().getString(R.string.add_integral, "<font color=\"#FF4B4B\">" + createIntegral + "</font>")));
        ((TextView) rootView.findViewById(R.id.watch_ad_integral))
                .setText(Html.fromHtml(getResources().getString(R.string.add_integral, "<font color=\"#FF4B4B\">" + watchAdIntegral + "</font>")));
    }

    /**
     * Only one tip dialog is shown at a time. Both the cancel and confirm callbacks dismiss it and
     * clear the field, so the next call builds a fresh dialog.
     */
    private void showPermissionTip(String description) {
        if (permissionTipDialog != null && permissionTipDialog.isShowing())
            return;
        permissionTipDialog = new PermissionTipDialog(getActivity());
        permissionTipDialog.setCallback(new PermissionTipDialog.PermissionTipCallback() {
            @Override
            public void onCancel() {
                permissionTipDialog.dismiss();
                permissionTipDialog = null;
            }

            @Override
            public void onConfirm() {
                permissionTipDialog.dismiss();
                permissionTipDialog = null;
            }
        });
        // The description is parsed as HTML, so markup inside the permission strings is rendered.
        permissionTipDialog.setDescription(Html.fromHtml(description));
        permissionTipDialog.show();
    }

    /**
     * Pushes the stored reward fields into the labels, but only while the fragment is attached.
     */
    private void refreshAddIntegral() {
        if (isAdded()) {
            setIntegralTexts(signInIntegral, shareIntegral, createIntegral, watchAdIntegral);
        }
    }

    /**
     * Shows a loading dialog, looks up the "reward" ad strategy and, when that strategy exists and
     * allows showing, obtains an ad object for it through j.a. For a RewardAd it logs an event and
     * requests the watch-ad points once the reward completes. On the paths handled by this
     * listener (no ad, a failed reward, g, or h) the dialog is dismissed.
     */
    private void showRewardAd() {
        if (adProgressDialog == null) {
            adProgressDialog = new AdProgressDialog(activityContext);
            adProgressDialog.setShowAds(false);
            adProgressDialog.setMessageResource(R.string.ad_loadding);
            adProgressDialog.setCanceledOnTouchOutside(false);
            adProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    adCancelled = true;
                }
            });
        }
        // Reset on every attempt because the dialog is reused; otherwise a cancel from an earlier
        // attempt would stop this ad from showing.
        adCancelled = false;
        adProgressDialog.show();
        AdStrategy rewardStrategy = AdManager.getInstance().getStrategy("reward");
        // A missing strategy, or one that should not be shown, ends the flow silently after hiding
        // the dialog.
        if (rewardStrategy == null || !rewardStrategy.isShow()) {
            adProgressDialog.dismiss();
            return;
        }

        AbstractStrategyAd strategyAd = j.a(rewardStrategy);
        // The listener is attached before strategyAd.i is called, so callbacks raised from that
        // call already reach it.
        strategyAd.setListener(new AbstractStrategyAd.StrategyAdAdapter() {
            @Override
            public void onNoAd() {
                super.onNoAd();
                i.b(activityContext, R.string.ad_load_faild, 0);
                adProgressDialog.dismiss();
            }

            @Override
            public void onAdSelected(AdBase ad) {
                // Only RewardAd instances get a listener; any other selected ad type is ignored
                // here.
                if (ad instanceof RewardAd) {
                    ad.addListener(new RewardAd.RewardListener() {
                        @Override
                        public void onRewardCompleted() {
                            // Points for watching are requested only here, after the reward
                            // completes, and not when the ad is merely shown.
                            EventTracker.getInstance().logEvent("make_integral", "method", "激励广告");
                            IntegralUtils.requestWatchAdIntegral(getContext());
                        }

                        @Override
                        public void onRewardVerified() {
                        }

                        @Override
                        public void onRewardFailed(String reason) {
                            i.b(activityContext, R.string.ad_load_faild, 0);
                            adProgressDialog.dismiss();
                        }

                        @Override
                        public void h() {
                            adProgressDialog.dismiss();
                            if (adCancelled) return;
                            ((RewardAd) ad).show(getActivity());
                        }

                        @Override
                        public void g(String error) {
                            i.b(activityContext, R.string.ad_load_faild, 0);
                            adProgressDialog.dismiss();
                        }

                        @Override
                        public void c() {

                        }

                        @Override
                        public void d() {
                        }
                    });
                }
            }
        });
        strategyAd.i((ViewGroup) rootView);
    }

    /**
     * Reloads everything from the server through loadData.
     */
    private void refresh() {
        loadData();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Redraws each task from the user's progress. A count at or above the target greys out and
     * disables the button and shows the plain count. A lower count keeps the button enabled with
     * white text and shows the count in red. For example, 1 of 1 sign-ins marks sign-in complete,
     * while 0 of 2 ads leaves watch-ad active with a red 0. The method returns early when there is
     * no context or the fragment is detached.
     */
    public void updateTasksWithUser(ConversionIntegrl conversionIntegrl) {
        if(getContext()==null||isDetached()) return;
        updateDeadline();
        //检查每日任务完成情况，修改view显示
        //签到
        int user_sign_num = conversionIntegrl.getUser_conversion().getUser_sign_num();
        int sign_in_num = conversionIntegrl.getConversion().getSign_in_num();
        // Uses >= so counts above the target also show as complete.
        if (user_sign_num >= sign_in_num) {
            goSignInButton.setTextColor(getResources().getColor(R.color.text_color_other));
            goSignInButton.setText(R.string.complete);
            goSignInButton.setEnabled(false);
            signInDegreeText.setText(getResources().getString(R.string.task_degree, user_sign_num + "", sign_in_num));
        } else {
            goSignInButton.setEnabled(true);
            goSignInButton.setText(R.string.integral_get_sign_in);
            goSignInButton.setTextColor(getResources().getColor(R.color.white));
            signInDegreeText.setText(Html.fromHtml(getResources().getString(R.string.task_degree, "<font color=\"#FF4B4B\">" + user_sign_num + "</font>", sign_in_num)));
        }
        //分享
        int user_chare_num = conversionIntegrl.getUser_conversion().getUser_chare_num();
        int chare_num = conversionIntegrl.getConversion().getChare_num();
        if (user_chare_num >= chare_num) {
            goShareButton.setTextColor(getResources().getColor(R.color.text_color_other));
            goShareButton.setText(R.string.go_share);
            goShareButton.setEnabled(false);
            shareDegreeText.setText(getResources().getString(R.string.task_degree, user_chare_num + "", chare_num));
        } else {
            goShareButton.setEnabled(true);
            goShareButton.setText(R.string.go_share);
            goShareButton.setTextColor(getResources().getColor(R.color.white));
            shareDegreeText.setText(Html.fromHtml(getResources().getString(R.string.task_degree, "<font color=\"#FF4B4B\">" + user_chare_num + "</font>", chare_num)));
        }
        //创作
        int user_conversion = conversionIntegrl.getUser_conversion().getUser_conversion();
        int transcribe_num = conversionIntegrl.getConversion().getTranscribe_num();
        if (user_conversion >= transcribe_num) {
            goCreateButton.setTextColor(getResources().getColor(R.color.text_color_other));
            goCreateButton.setText(R.string.complete);
            goCreateButton.setEnabled(false);
            createDegreeText.setText(getResources().getString(R.string.task_degree, user_conversion + "", transcribe_num));
        } else {
            goCreateButton.setEnabled(true);
            goCreateButton.setText(R.string.go_creat);
            goCreateButton.setTextColor(getResources().getColor(R.color.white));
            createDegreeText.setText(Html.fromHtml(getResources().getString(R.string.task_degree, "<font color=\"#FF4B4B\">" + user_conversion + "</font>", transcribe_num)));
        }
        // The watch-ad row is touched only when ads are enabled, because onCreateView has already
        // disabled and hidden it otherwise.
        if (shouldShowAds()) {
            //观看广告
            int user_advertis_num = conversionIntegrl.getUser_conversion().getUser_advertis_num();
            int advertis_num = conversionIntegrl.getConversion().getAdvertis_num();
            if (user_advertis_num >= advertis_num) {
                goWatchAdButton.setTextColor(getResources().getColor(R.color.text_color_other));
                goWatchAdButton.setText(R.string.complete);
                goWatchAdButton.setEnabled(false);
                watchAdDegreeText.setText(getResources().getString(R.string.task_degree, user_advertis_num + "", advertis_num));
            } else {
                goWatchAdButton.setTextColor(getResources().getColor(R.color.white));
                goWatchAdButton.setEnabled(true);
                goWatchAdButton.setText(R.string.go_watch);
                watchAdDegreeText.setText(Html.fromHtml(getResources().getString(R.string.task_degree, "<font color=\"#FF4B4B\">" + user_advertis_num + "</font>", advertis_num)));
            }
        }
    }

    /**
     * Draws every task as 0 of its target with its button enabled, which is used when there is no
     * per-user progress. The watch-ad count is written only when ads are enabled, and the watch-ad
     * button's own state is left unchanged here.
     */
    public void showInitialTasks(ConversionIntegrl conversionIntegrl) {
        if(getContext()==null||isDetached()) return;
        updateDeadline();
        //默认每日任务显示
        int sign_in_num = conversionIntegrl.getConversion().getSign_in_num();
        goSignInButton.setEnabled(true);
        signInDegreeText.setText(Html.fromHtml(getResources().getString(R.string.task_degree, "<font color=\"#FF4B4B\">0</font>", sign_in_num)));
        int chare_num = conversionIntegrl.getConversion().getChare_num();
        goShareButton.setEnabled(true);
        shareDegreeText.setText(Html.fromHtml(getResources().getString(R.string.task_degree, "<font color=\"#FF4B4B\">0</font>", chare_num)));
        int transcribe_num = conversionIntegrl.getConversion().getTranscribe_num();
        goCreateButton.setEnabled(true);
        createDegreeText.setText(Html.fromHtml(getResources().getString(R.string.task_degree, "<font color=\"#FF4B4B\">0</font>", transcribe_num)));
        if (shouldShowAds()) {
            int advertis_num = conversionIntegrl.getConversion().getAdvertis_num();
            watchAdDegreeText.setText(Html.fromHtml(getResources().getString(R.string.task_degree, "<font color=\"#FF4B4B\">0</font>", advertis_num)));
        }

        goSignInButton.setText(R.string.integral_get_sign_in);
        goSignInButton.setTextColor(getResources().getColor(R.color.white));
        goShareButton.setText(R.string.go_share);
        goShareButton.setTextColor(getResources().getColor(R.color.white));
        goCreateButton.setText(R.string.go_creat);
        goCreateButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Public setter for the flag that loadData toggles.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onClick(View v) {
        // Sign-in first checks the network; a true result from checkNetworkOrToast ends the click.
        if (v.getId() == R.id.go_sign_in) {
            if (NetworkUtils.checkNetworkOrToast(activityContext)) {
                return;
            }
            loadLayout.setVisibility(View.VISIBLE);
            // Shows the load overlay while IntegralUtils.requestIntegral runs with 0 as its first
            // argument. The callback's a method gets null when sign-in is refused and shows a
            // sign_in_no message; otherwise it adopts the returned balance, rewards and progress.
            IntegralUtils.requestIntegral(0, getContext(), new g() {

                @Override
                public void a(ConversionIntegrl conversionIntegrl) {
                    loadLayout.setVisibility(View.GONE);
                    if (conversionIntegrl == null) {
                        i.a(activityContext, R.string.sign_in_no);
                    } else {
                        integralText.setText(conversionIntegrl.getNum() + "");
                        integralNum = conversionIntegrl.getNum();
                        signInIntegral = conversionIntegrl.getConversion().getSign_in_integral();
                        shareIntegral = conversionIntegrl.getConversion().getChare_integral();
                        createIntegral = conversionIntegrl.getConversion().getTranscribe_integral();
                        watchAdIntegral = conversionIntegrl.getConversion().getAdvertis_integral();
                        refreshAddIntegral();
                        updateTasksWithUser(conversionIntegrl);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadLayout.setVisibility(View.GONE);
                    // The overlay is hidden first, and on an error clearIfNotLoggedIn is called
                    // with the activity.
                    if (UserRepository.getInstance().clearIfNotLoggedIn(activityContext)) {
                        return;
                    }
                }
            });
            // This event is logged as soon as the request is sent, before its outcome is known.
            EventTracker.getInstance().logEvent("make_integral", "method", "签到");
        } else {
            Activity activity = getActivity();
            // The get_fx link switches the host to tab 0, assuming the host is a SuperActivity.
            // get_light opens the light kit list. Neither of these checks the network.
            if (v.getId() == R.id.get_fx && activity != null) {
                SuperActivity superActivity = ((SuperActivity) activity);
                superActivity.selectTab(0);
            } else if (v.getId() == R.id.get_light) {
                Intent intent = new Intent(activity, LightKitListActivity.class);
                startActivity(intent);
            } else {
                // Every remaining action requires the network check to pass, and all but one also
                // require a logged-in user.
                if (NetworkUtils.checkNetworkOrToast(activityContext)) {
                    return;
                }
                if (v.getId() == R.id.go_share) {
                    if (UserRepository.getInstance().clearIfNotLoggedIn(activityContext)) {
                        return;
                    }
                    if (activity == null) return;
                    Map<String, String> permissions = new HashMap<>();
                    // On API 33 and above, the app asks for READ_MEDIA_AUDIO with a tip built by
                    // BaseActivity; below that it asks for WRITE_EXTERNAL_STORAGE with no tip.
                    // RecordActivity opens when either permission is granted.
                    if (Build.VERSION.SDK_INT >= 33) {
                        permissions.put(Manifest.permission.READ_MEDIA_AUDIO, ((BaseActivity) getActivity()).buildTip(R.string.udc_desc_read_media_audio));
                    } else {
                        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
                    }
                    ((BaseActivity) getActivity()).checkAndRequestPermission2(20, permissions, new AdBaseActivity.PermissionListener() {
                        @Override
                        public void onPermissionResult(int requestCode, List<String> permGranted, List<String> permDenied, boolean bShowRationale) {
                            if (permGranted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permGranted.contains(Manifest.permission.READ_MEDIA_AUDIO)) {
                                startActivity(new Intent(activityContext, RecordActivity.class));
                            }
                        }
                    }, false);
                } else if (v.getId() == R.id.go_watch_ad) {
                    if (UserRepository.getInstance().clearIfNotLoggedIn(activityContext)) {
                        return;
                    }
                    // Starts the reward ad directly; the only call from onRequestPermissionsResult
                    // happens when its own permission request is granted.
                    showRewardAd();
                } else if (v.getId() == R.id.go_creat) {
                    if (UserRepository.getInstance().clearIfNotLoggedIn(activityContext)) {
                        return;
                    }
                    // The create task only shows a help dialog about recording.
                    RecordTipsDialog recordTipsDialog = new RecordTipsDialog(activityContext);
                    recordTipsDialog.setTitle(R.string.record_help);
                    recordTipsDialog.show();
                } else if (v.getId() == R.id.get_vip) {
                    // This branch checks login with the activity itself rather than
                    // activityContext, which holds the same host activity.
                    if (UserRepository.getInstance().clearIfNotLoggedIn(activity)) {
                        return;
                    }
                    new ExchangeVipDialog((BaseActivity) activity).show();
                } else if (v.getId() == R.id.integral_list) {
                    if (UserRepository.getInstance().clearIfNotLoggedIn(activityContext)) {
                        return;
                    }
                    //积分列表
                    startActivity(new Intent(activity, IntegralListActivity.class));
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // activityContext is assigned before the null check, so it may be null when no activity is
        // attached.
        activityContext = activity;
        if (activity == null) return null;
        // Inflated with no parent, and kept across view recreations. The lookups and listeners
        // below still run on every call, which rebinds the fields to the same views.
        if (rootView == null)
            rootView = View.inflate(activity, R.layout.act_integral, null);

        preferences = activityContext.getSharedPreferences("Integral", Context.MODE_PRIVATE);

        //状态栏高度
        LinearLayout barHeight = rootView.findViewById(R.id.bar_height);
        // Sizes the bar_height spacer to the status bar height so the content starts below it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) barHeight.getLayoutParams();
        params.height = getStatusBarHeight();
        barHeight.setLayoutParams(params);

        // Any receiver from an earlier onCreateView is removed before a new one is registered, so
        // each points-change broadcast triggers only one reload.
        if (changeReceiver != null) {
            LocalBroadcasts.unregister(changeReceiver);
        }
        changeReceiver = new IntegralChangeReceiver();
        changeReceiver.setListener(new IntegralChangeReceiver.Listener() {
            @Override
            public void onIntegralChanged() {
                loadData();
            }
        });
        LocalBroadcasts.registerIntegral(changeReceiver);

        integralText = (TextView) rootView.findViewById(R.id.integral);
        deadlineText = rootView.findViewById(R.id.deadline);
        signInDegreeText = (TextView) rootView.findViewById(R.id.sign_in_degree);
        shareDegreeText = (TextView) rootView.findViewById(R.id.share_degree);
        createDegreeText = (TextView) rootView.findViewById(R.id.creat_degree);
        watchAdDegreeText = (TextView) rootView.findViewById(R.id.watch_ad_degree);
        deadlineLabel = (TextView) rootView.findViewById(R.id.deadline_text);
        surplusText = (TextView) rootView.findViewById(R.id.surplus);
        goSignInButton = (TextView) rootView.findViewById(R.id.go_sign_in);
        goShareButton = (TextView) rootView.findViewById(R.id.go_share);
        loadLayout = (LinearLayout) rootView.findViewById(R.id.load);

        integralLayout1 = (LinearLayout) rootView.findViewById(R.id.integral_ll01);
        integralLayout2 = (LinearLayout) rootView.findViewById(R.id.integral_ll02);
        getLightText = (TextView) rootView.findViewById(R.id.get_light);
        goCreateButton = (TextView) rootView.findViewById(R.id.go_creat);
        goWatchAdButton = (TextView) rootView.findViewById(R.id.go_watch_ad);
        LinearLayout getVipLL = rootView.findViewById(R.id.get_vip_LL);
        goSignInButton.setOnClickListener(this);
        goShareButton.setOnClickListener(this);
        goCreateButton.setOnClickListener(this);
        goWatchAdButton.setOnClickListener(this);
        getLightText.setOnClickListener(this);
        rootView.findViewById(R.id.get_vip).setOnClickListener(this);
        rootView.findViewById(R.id.integral_list).setOnClickListener(this);
        getFxText = (TextView) rootView.findViewById(R.id.get_fx);
        getFxText.setOnClickListener(this);
        // In ad-free mode the watch-ad button is disabled and labelled comming_soon, and its row
        // is hidden.
        if (!shouldShowAds()) {
            goWatchAdButton.setText(R.string.comming_soon);
            goWatchAdButton.setTextColor(getResources().getColor(R.color.text_color_other));
            goWatchAdButton.setEnabled(false);
            watchAdDegreeText.setVisibility(View.GONE);
            rootView.findViewById(R.id.watch_ad_ll).setVisibility(View.GONE);
        }
        // The VIP exchange row is hidden when VIP is disabled or blocked, or when the app is
        // ad-free.
        if (MyApp.isVipDisabled() || MyApp.isVipBlocked() || MyApp.isAdFree()) {
            getVipLL.setVisibility(View.GONE);
        }
        // Placeholder values are drawn first, so the screen is filled before any server response.
        showLocalIntegral();
        Logger.debug("用户本地积分:" + IntegralUtils.getUsedIntegral());
        // A false result from checkNetworkOrToast leads to a server reload; otherwise the local
        // placeholder values are drawn again.
        if (!NetworkUtils.checkNetworkOrToast(getContext())) {
            refresh();
        } else {
            showLocalIntegral();
        }
        ((BaseActivity) activityContext).showFloatAd((ViewGroup) rootView.findViewById(R.id.float_ad));
        // The floating ad is placed into the float_ad container of the host BaseActivity before
        // the view is returned.
        return rootView;
    }


}
