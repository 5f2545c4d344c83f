/*
 * Builds the user-centre screen: it inflates one layout, binds its views, and fills them from the
 * user that UserRepository currently holds. updateUserView switches every widget between a
 * logged-in state (name, sex, age, email activation, VIP expiry) and a logged-out state.
 * loadHeadPortrait fills in the avatar separately, using a local file first and a download second.
 * Two local broadcasts re-run those same two methods when user data or the avatar changes. A
 * single onClick switch routes each menu row to its screen, share path, permission request or VIP
 * purchase page.
 */
package com.lordavia.electrodrumpad.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.baidubce.util.StringUtils;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.g;
import com.bytedance.sdk.commonsdk.biz.proguard.m7.a;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.AboutUsActivity;
import com.lordavia.electrodrumpad.activitys.BaseActivity;
import com.lordavia.electrodrumpad.activitys.BeComeVipActivity;
import com.lordavia.electrodrumpad.activitys.ContactUsActivity;
import com.lordavia.electrodrumpad.activitys.FeedbackActivity;
import com.lordavia.electrodrumpad.activitys.NewSettingsActivity;
import com.lordavia.electrodrumpad.activitys.RecordActivity;
import com.lordavia.electrodrumpad.activitys.UserActivity;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.ConversionIntegrl;
import com.lordavia.electrodrumpad.entity.User2;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.IntegralUtils;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.ShareUtils;
import com.lordavia.electrodrumpad.widget.SharePopup;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The fragment is its own click listener, so every clickable view bound in initViews lands in the
 * one switch in onClick.
 */
public class UserFragment extends Fragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private TextView userNameTv; // 用户名
    private TextView editMeTv;
    private TextView integralTv; // 积分显示
    private ImageView userImage; // 用户头像
    private ImageView userSexImage; // 用户性别
    private TextView userAgeTv; // 用户年龄
    private LinearLayout sexLayout;
    private TextView activateEmailTv;
    private TextView firstShareAppTv;
    /**
     * Last user read from UserRepository by updateUserView or loadHeadPortrait; null means logged
     * out, and gotoUserPage branches on it.
     */
    private User2 user; // 用户对象
    /**
     * The VIP views are toggled as a group: becomeVipView shows for logged-in non-VIP users, and
     * the other four show only for VIP users.
     */
    private View becomeVipView, vipHeadView, vipLayout, vipExpireTipLayout, vipNormalExpireView;
    private TextView vipExpireTv;

    /**
     * Asks the server whether the share prompt applies to this account, and shows firstShareAppTv
     * only when the response code is 0 and the data equals the exact marker string; errors are
     * just logged.
     */
    private void loadShareStatus() {
        UserRepository.getInstance().requestByToken().subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

                Logger.debug("isShareApp loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> resp) {
                if (resp.getCode() == 0) {
                    if (resp.getData().equals("可以分享")) {
                        firstShareAppTv.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.warn("isShareApp loadData onError.", e);
            }

            @Override
            public void onComplete() {

                Logger.debug("isShareApp loadData onSubscribe.");
            }
        });
    }

    // 分享监听
    private a shareListener = new a() {
        @Override
        public void a(String platform) {
            // After a share succeeds on any platform, requests integral with 8 and hides the
            // first-share prompt once the request succeeds; a failed request leaves the prompt
            // visible.
            IntegralUtils.requestIntegral(8, getContext(), new g() {

                @Override
                public void a(ConversionIntegrl conIntegrl) {
                    firstShareAppTv.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(String error) {
        }
    };

    // 邮件问题
    private void sendFeedbackEmail() {
        try {
            // 需要注意的是mailto后边的冒号是需要加上的。
            Uri uri = Uri.parse("mailto:support@vendor.example");
            // ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the body carries
            // the device and app details from buildSystemInfo.
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // 设置主题
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.advice_problem));
            // 除非指明发送的内容是非文本内容，否则不需要设置类型(type)
            intent.putExtra(Intent.EXTRA_TEXT, buildSystemInfo());
            // Request code 102; the result comes back through onActivityResult like every other
            // result in this fragment.
            startActivityForResult(intent, 102);
        } catch (Exception e) {
            // Any failure here, such as no installed app handling mailto, is logged and reported
            // with open_mail_faild instead of crashing.
            Logger.error("mailToQuestion:", e);
            com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(activity, R.string.open_mail_faild, 0);
        }
    }

    //注册接收更改头像的广播，和用户数据更新接受的广播接受者
    private BroadcastReceiver userStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no action are ignored so the two equality checks below never see a
            // null action.
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            // 如果有用户信息
            if (Objects.equals(intent.getAction(), LocalBroadcasts.ACTION_REFRESH_USERDATE)) {
                updateUserView();
            }

            // The checks are independent ifs, but one intent has one action, so each broadcast
            // triggers at most one refresh.
            if (Objects.equals(intent.getAction(), LocalBroadcasts.ACTION_REFRESH_USEIMGRDATE)) {
                loadHeadPortrait();
            }
        }
    };

    /**
     * 更新视图
     */
    private void updateUserView() {

        // Re-reads the user on every call, so the screen reflects logins, logouts and edits made
        // elsewhere.
        user = UserRepository.getInstance().getUser();
        if (user != null) {

            // The share prompt is only checked for logged-in users; the logged-out branch hides it
            // outright.
            loadShareStatus();

            // integralTv is shown only while logged out, so it is hidden here.
            integralTv.setVisibility(View.GONE);
            if (userNameTv != null) {
                userNameTv.setText(user.getE_name());
            }
            editMeTv.setVisibility(View.VISIBLE);

            sexLayout.setVisibility(View.VISIBLE);
            userSexImage.setVisibility(View.VISIBLE);
            // Sex code 0 shows the male icon, 1 the female icon, and any other value hides the
            // icon.
            if (user.getE_sex() == 0) {
                userSexImage.setImageResource(R.drawable.man);
            } else if (user.getE_sex() == 1) {
                userSexImage.setImageResource(R.drawable.wuman);
            } else {
                userSexImage.setVisibility(View.GONE);
            }
            // Birthdays are parsed as yyyy-MM-dd; a parse failure is logged and leaves userAgeTv
            // with whatever text it had before.
            if (!StringUtils.isEmpty(user.getE_birthday())) {
                try {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = ft.parse(user.getE_birthday());
                    int age = calculateAge(date);
                    userAgeTv.setText(Html.fromHtml(getResources().getString(R.string.user_age, "" + age)));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(e.getMessage());
                }
            }
            // The sex/age row is hidden only when sex is -1 and there is no birthday; another
            // unknown sex code with no birthday keeps the row visible with the icon hidden.
            if (user.getE_sex() == -1 && StringUtils.isEmpty(user.getE_birthday())) {
                sexLayout.setVisibility(View.GONE);
            }
            // Activation has three outcomes: empty means no email is bound, the exact string
            // "true" hides the notice, and any other value asks the user to activate.
            if (StringUtils.isEmpty(user.getActivate())) {
                activateEmailTv.setVisibility(View.VISIBLE);
                activateEmailTv.setText(R.string.no_binding_email);
            } else {
                if (user.getActivate().equals("true")) {
                    activateEmailTv.setVisibility(View.GONE);
                } else {
                    activateEmailTv.setVisibility(View.VISIBLE);
                    activateEmailTv.setText(R.string.no_activate_email);
                }
            }
            // VIP users get the VIP header and the expiry state from updateVipExpire; others get
            // the become-VIP entry and every VIP view hidden.
            if (UserRepository.getInstance().isVip()) {
                becomeVipView.setVisibility(View.GONE);
                vipHeadView.setVisibility(View.VISIBLE);
                vipLayout.setVisibility(View.VISIBLE);
                updateVipExpire();
            } else {
                becomeVipView.setVisibility(View.VISIBLE);
                vipHeadView.setVisibility(View.GONE);
                vipLayout.setVisibility(View.GONE);
                vipExpireTipLayout.setVisibility(View.GONE);
            }
        } else {
            // Logged-out state: clears the bitmap and falls back to the default head_portrait
            // background, shows the login prompt as the name, and hides every user-only view.
            activateEmailTv.setVisibility(View.GONE);
            firstShareAppTv.setVisibility(View.GONE);
            integralTv.setVisibility(View.VISIBLE);
            sexLayout.setVisibility(View.GONE);
            userImage.setImageBitmap(null);
            userImage.setBackgroundResource(R.drawable.head_portrait);
            editMeTv.setVisibility(View.GONE);
            userNameTv.setText(R.string.ger_lgin);
            becomeVipView.setVisibility(View.GONE);
            vipHeadView.setVisibility(View.GONE);
            vipLayout.setVisibility(View.GONE);
            vipExpireTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取用户头像
     */
    private void loadHeadPortrait() {
        // Also refreshes the user field, so the avatar matches the same user as the rest of the
        // screen.
        user = UserRepository.getInstance().getUser();
        if (user != null) {
            String url = user.getE_image();
            // 如果有头像地址
            if (!StringUtils.isEmpty(url)) {
                // loadHeadPortrait on the repository returns false when no local image could be
                // shown; only then is the image downloaded from the URL.
                if (!UserRepository.getInstance().loadHeadPortrait(user, getContext(), userImage)) {
                    // 本地没有头像文件，去http请求下载
                    UserRepository.getInstance().downloadHeadImage(url, activity, new UserRepository.ResultCallback() {
                        @Override
                        public void onFailure() {
                            com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(activity, R.string.user_img_url);
                        }

                        @Override
                        public void onSuccess() {
                            // Reads the field user when the download finishes, using the local
                            // path stored in getHead_portrait; an empty path leaves the image
                            // unchanged.
                            if (!StringUtils.isEmpty(user.getHead_portrait())) {
                                userImage.setImageBitmap(BitmapFactory.decodeFile(user.getHead_portrait()));
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * 初始化View
     */
    private void initViews() {
        // 设置状态栏高度
        LinearLayout ll = rootView.findViewById(R.id.bar_height);
        // The bar_height spacer is resized to the status bar height so the content starts below
        // the system bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
        params.height = getStatusBarHeight();
        ll.setLayoutParams(params);

        // 设置用户头像，名称
        userNameTv = rootView.findViewById(R.id.user_name);
        firstShareAppTv = rootView.findViewById(R.id.first_share_app);

        editMeTv = rootView.findViewById(R.id.edit_me);

        integralTv = rootView.findViewById(R.id.get_integral);

        userSexImage = rootView.findViewById(R.id.user_sex);
        userAgeTv = rootView.findViewById(R.id.user_age);
        userImage = rootView.findViewById(R.id.user_img);
        // The avatar, the name and the edit link all lead to gotoUserPage through the shared
        // onClick case.
        userImage.setOnClickListener(this);
        rootView.findViewById(R.id.user_name).setOnClickListener(this);


        activateEmailTv = rootView.findViewById(R.id.is_activate_email_tv);
        sexLayout = rootView.findViewById(R.id.sex_ll);
        becomeVipView = rootView.findViewById(R.id.become_vip_tv);
        becomeVipView.setOnClickListener(this);
        vipHeadView = rootView.findViewById(R.id.vip_head_iv);
        vipLayout = rootView.findViewById(R.id.vip_ll);
        vipExpireTipLayout = rootView.findViewById(R.id.vip_expire_tip_ll);
        vipExpireTv = rootView.findViewById(R.id.vip_expire_tv);
        vipNormalExpireView = rootView.findViewById(R.id.vip_normal_expire_tv);

        // 其它菜单点击
        editMeTv.setOnClickListener(this);
        // The remaining menu rows and both VIP expiry views are routed through onClick by their
        // view ids.
        rootView.findViewById(R.id.grade).setOnClickListener(this);
        rootView.findViewById(R.id.share).setOnClickListener(this);
        rootView.findViewById(R.id.feedback).setOnClickListener(this);
        rootView.findViewById(R.id.cl_record).setOnClickListener(this);
        rootView.findViewById(R.id.about_us).setOnClickListener(this);
        rootView.findViewById(R.id.settings).setOnClickListener(this);
        rootView.findViewById(R.id.ll_contact).setOnClickListener(this);
        rootView.findViewById(R.id.questionnaire).setOnClickListener(this);
        rootView.findViewById(R.id.business).setOnClickListener(this);
        vipExpireTipLayout.setOnClickListener(this);
        vipNormalExpireView.setOnClickListener(this);

    }

    /**
     * 点击头像跳转到个人中心
     */
    public void gotoUserPage() {
        // Decides from the cached field, not a fresh repository read, so it follows the last
        // updateUserView or loadHeadPortrait.
        if (user == null) { // 用户未登录
            UserRepository.startLoginActivity(getContext());
        } else {
            startActivity(new Intent(getContext(), UserActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to e.a().p unchanged, including the 102 mail request; super is
        // not called.
        com.bytedance.sdk.commonsdk.biz.proguard.h6.e.a().p(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        FragmentActivity activity = getActivity();
        // The local activity may be null once the fragment is detached, so the cases that need a
        // context check it before starting screens.
        switch (v.getId()) {
            case R.id.user_img: // 用户头像
            case R.id.edit_me: // 编辑
            case R.id.user_name: // 用户名
                gotoUserPage();
                break;
            case R.id.grade: // 评分
                if (activity != null) {
                    com.bytedance.sdk.commonsdk.biz.proguard.market.MarketUtils.rateApp(activity);
                }
                com.bytedance.sdk.commonsdk.biz.proguard.analytics.AnalyticsTracker.getInstance().trackEvent("点击", "去评论-设置", "");
                break;
            case R.id.share: // 分享

                // When either feature flag is set, a plain-text ACTION_SEND with the store URL is
                // used; otherwise the in-app SharePopup is shown with shareListener, which is the
                // path that can earn the share reward.
                if (MyApp.isFeatureJ() || MyApp.isFeatureE()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String shareString = getResources().getString(R.string.share_content, com.bytedance.sdk.commonsdk.biz.proguard.market.MarketUtils.getStoreUrl());
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_ACTIVITY_NEW_TASK starts the share target in a task of its own.
                    startActivity(shareIntent);
                } else {
                    // 弹出分享窗口
                    new SharePopup(activity, null, shareListener, ShareUtils.ShareType.APP).showDimmed();
                }
                break;
            case R.id.feedback: // 意见反馈
                startActivity(new Intent(getContext(), FeedbackActivity.class));
                break;
            case R.id.ll_contact: // 联系我们
                startActivity(new Intent(getContext(), ContactUsActivity.class));
                break;
            case R.id.questionnaire: // 问卷调查
                WebViewActivity.start(getActivity(), "https://www.wenjuan.com/s/UZBZJvvIb/", getString(R.string.questionnaire));
                break;
            case R.id.about_us: // 关于我们
                if (activity != null) {
                    intent.setClass(activity, AboutUsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.settings: // 系统设置
                if (activity != null) {
                    intent.setClass(activity, NewSettingsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.cl_record:
                Map<String, String> readExternalStorage = new HashMap<>();
                // From API 33 the two media read permissions are requested, each with a tip built
                // by the host; older versions request WRITE_EXTERNAL_STORAGE with no tip.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    readExternalStorage.put(android.Manifest.permission.READ_MEDIA_VIDEO, ((AdBaseActivity) getActivity()).buildTip(R.string.udc_desc_read_media_video));
                    readExternalStorage.put(android.Manifest.permission.READ_MEDIA_AUDIO, ((AdBaseActivity) getActivity()).buildTip(R.string.udc_desc_read_media_audio));
                } else {
                    readExternalStorage.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
                }
                ((BaseActivity) activity).checkAndRequestPermission2(20, readExternalStorage, new AdBaseActivity.PermissionListener() {
                    @Override
                    public void onPermissionResult(int requestCode, List<String> grantedList, List<String> deniedList, boolean isAllGranted) {
                        // Opens RecordActivity if the legacy write permission was granted, or if
                        // both media permissions were; granting only one of the two media
                        // permissions opens nothing. The casts above require the host to extend
                        // BaseActivity and AdBaseActivity, or they throw ClassCastException.
                        if (grantedList.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || grantedList.contains(android.Manifest.permission.READ_MEDIA_AUDIO) && grantedList.contains(android.Manifest.permission.READ_MEDIA_VIDEO)) {
                            // Uses the activity field set in onCreateView rather than the local,
                            // because this runs later in the permission callback.
                            startActivity(new Intent(UserFragment.this.activity, RecordActivity.class));
                        }
                    }
                }, false);
                break;
            // Every VIP entry point, whether non-VIP, normal expiry or expiring soon, opens the
            // same purchase screen.
            case R.id.become_vip_tv:
            case R.id.vip_normal_expire_tv:
            case R.id.vip_expire_tip_ll:
                startActivity(new Intent(getContext(), BeComeVipActivity.class));
                break;

            case R.id.business: // 商务合作
                String title = getString(R.string.business_email, getString(R.string.app_name));
                com.bytedance.sdk.commonsdk.biz.proguard.u5.a.b().G(getActivity(), "marketing@vendor.example", title, title, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initViews must run before updateUserView, because that method writes to the view fields
        // initViews assigns.
        activity = getActivity();
        rootView = View.inflate(activity, R.layout.fragment_user, null);
        initViews();
        updateUserView(); // 刷新个人信息界面
        // Runs after updateUserView, so the avatar load is not overwritten by the logged-out reset
        // of userImage.
        loadHeadPortrait(); // 加载头像
        // 注册接收更改头像的广播
        LocalBroadcasts.registerRefreshUserData(userStateReceiver);
        // The same receiver is registered for both actions only after the views exist, so a
        // broadcast can't reach unbound fields.
        LocalBroadcasts.registerRefreshUserImage(userStateReceiver);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销广播接受者
        LocalBroadcasts.unregister(userStateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    //构建系统信息
    private String buildSystemInfo() {
        // Builds one key=value line per fact, followed by the localized prompt asking the user to
        // describe the problem.
        StringBuilder info = new StringBuilder();
        // 添加使用的android版本号
        info.append("ANDROID_VERSION=").append(Build.VERSION.RELEASE).append("\n");

        // 添加当前程序的版本号信息
        info.append("APP_VERSION_NAME=").append("3.12.2").append("\n");
        //获取当前APP 名称
        PackageManager pckManager = activity.getPackageManager();
        PackageInfo packageInfo;
        try {
            // If the package lookup fails, the APP_NAME line is omitted and the other lines are
            // still built.
            packageInfo = pckManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            info.append("APP_NAME=").append(getString(packageInfo.applicationInfo.labelRes)).append("\n");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("getSystemInforStr error:", e);
        }

        // 添加分发渠道属性
        info.append("CHANNEL=").append("miProd").append("\n");
        // 添加当前手机属性
        info.append("BRAND=").append(Build.BRAND).append("\n");
        info.append("PHONE_MODEL=").append(Build.MODEL).append("\n");
        // 添加问题描述提示
        info.append(getString(R.string.prease_describe_adviceandproblem));
        return info.toString();
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        Activity activity = getActivity();
        if (activity == null) return 0;
        Resources res = activity.getResources();
        // Looks the platform's status_bar_height dimension up by name and returns it in pixels; a
        // detached fragment yields 0.
        int result = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        return result;
    }


    /**
     * Returns full years lived. With a 30-year difference, a current month before the birth month,
     * or the same month but an earlier day, gives 29.
     */
    public int calculateAge(Date birthday) {
        Calendar curr = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);

        int yearDifference = curr.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // Birthdays in the current or a later year return 0 before any month check.
        if (yearDifference <= 0) return 0;
        if (curr.get(Calendar.MONTH) < born.get(Calendar.MONTH) ||
                (curr.get(Calendar.MONTH) == born.get(Calendar.MONTH) &&
                        curr.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            yearDifference--;
        }
        // Clamps to 0, so the result is never negative.
        return (yearDifference < 0) ? 0 : yearDifference;
    }

    private void updateVipExpire() {
        // The short-expiry tip appears when 15 or fewer valid days remain; longer memberships show
        // the normal expiry view instead.
        if (user != null && user.getValid_days() <= 15) {
            vipExpireTipLayout.setVisibility(View.VISIBLE);
            vipNormalExpireView.setVisibility(View.GONE);
            // 0 days shows the today string; for example, 7 days fills day_after with "7" before
            // it is inserted into vip_expire_tip.
            String daysRemainTip = user.getValid_days() == 0 ?
                    getContext().getString(R.string.today) :
                    getContext().getString(R.string.day_after, String.valueOf(user.getValid_days()));
            vipExpireTv.setText(getString(R.string.vip_expire_tip, daysRemainTip));
        } else {
            vipNormalExpireView.setVisibility(View.VISIBLE);
            vipExpireTipLayout.setVisibility(View.GONE);
        }
    }
}
