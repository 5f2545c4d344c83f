/*
 * Presents the third-party sign-in screen and turns a provider's result into a server login.
 * initViews shows either the Huawei and email buttons (overseas or international channel) or the
 * registration, WeChat, QQ and Alipay buttons. onClick checks the agreement checkbox, then starts
 * the chosen provider's helper. Each provider callback hands its identity to one of three
 * ApiRequestService calls, all subscribed by the shared loginObserver, which passes a code-0
 * result to LoginSyncHelper. setLoading sets the loading overlay and the canGoBack flag together:
 * the overlay is shown while a request runs and hidden again on failure.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.bytedance.sdk.commonsdk.biz.proguard.m7.b;
import com.bytedance.sdk.commonsdk.biz.proguard.consent.ConsentApi;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.UserAndVipTime;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.electrodrumpad.utils.LoginSyncHelper;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.thirdparty.alipay.AlipayLoginHelper;
import com.lordavia.thirdparty.entity.qq.QQUserMessage;
import com.lordavia.thirdparty.entity.wx.WeiXinInfo;
import com.lordavia.thirdparty.huawei.HuaweiLoginHelper;
import com.lordavia.thirdparty.qq.QQLoginHelper;
import com.lordavia.thirdparty.wechat.WeChatLoginHelper;
import com.lordavia.userdatacollection.core.impl.DefaultUserDataCollection;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ThreeLoginActivity extends BaseActivity implements View.OnClickListener {


    public static String ALIPAY_SCHEME = "__electrodrumpad__";

    public static String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";

    /**
     * Cleared while the loading overlay is up and restored when it is hidden; setLoading is its
     * only writer and onBackPressed its only reader.
     */
    private boolean canGoBack = true;
    private QQUserMessage qqUser;
    private LinearLayout loadingLayout;

    private QQLoginHelper qqLogin;
    private WeChatLoginHelper wechatLogin;
    private AlipayLoginHelper alipayLogin;

    /**
     * Starts true and flips on each tap of the agreement image; checkAgreed reads the CheckBox,
     * not this flag.
     */
    private boolean agreementChecked = true;
    private ImageView agreementImage;
    /**
     * Supplies the user-agreement and privacy-policy URLs that the three agreement links open in
     * WebViewActivity.
     */
    private final ConsentApi agreementUrlProvider = new DefaultUserDataCollection();
    private CheckBox agreeCheckBox;

    /**
     * Gate for the WeChat, QQ, Alipay and Huawei buttons: an unticked check_agree box shows the
     * up_tip toast and returns false, so the caller stops before any overlay or provider call.
     */
    private boolean checkAgreed() {
        if (!agreeCheckBox.isChecked()) {
            Toast.makeText(this, R.string.up_tip, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Registers this activity as the click listener for the buttons and links, then picks the
     * visible login routes by channel.
     */
    private void initViews() {
        agreeCheckBox = (CheckBox) findViewById(R.id.check_agree);
        findViewById(R.id.tv_ua).setOnClickListener(this);
        findViewById(R.id.tv_pp).setOnClickListener(this);
        loadingLayout = (LinearLayout) findViewById(R.id.load);
        agreementImage = (ImageView) findViewById(R.id.is_user_agreement);
        findViewById(R.id.is_user_agreement).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        View reg = findViewById(R.id.reg);
        reg.setOnClickListener(this);
        View wechat = findViewById(R.id.login_wx);
        wechat.setOnClickListener(this);
        View qq = findViewById(R.id.login_qq);
        qq.setOnClickListener(this);
        View zhifubao = findViewById(R.id.login_zfb);
        zhifubao.setOnClickListener(this);
        View hauwei = findViewById(R.id.login_hauwei);
        hauwei.setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        View email_login = findViewById(R.id.email_login);
        email_login.setOnClickListener(this);
        // Overseas and international builds offer only Huawei and email sign-in; registration and
        // the three domestic providers are set to GONE so they take no layout space.
        if (MyApp.isOverseasChannel() || MyApp.isInternationalChannel()) {
            reg.setVisibility(View.GONE);
            wechat.setVisibility(View.GONE);
            qq.setVisibility(View.GONE);
            zhifubao.setVisibility(View.GONE);
            hauwei.setVisibility(View.VISIBLE);
            email_login.setVisibility(View.VISIBLE);
        } else {
            reg.setVisibility(View.VISIBLE);
            wechat.setVisibility(View.VISIBLE);
            qq.setVisibility(View.VISIBLE);
            zhifubao.setVisibility(View.VISIBLE);
            // Domestic builds show Huawei only on the Huawei channel, and never show the email
            // route.
            if (MyApp.isHuaweiChannel())
                hauwei.setVisibility(View.VISIBLE);
            else
                hauwei.setVisibility(View.GONE);
            email_login.setVisibility(View.GONE);
        }
    }

    /**
     * Passing true hides the load overlay and re-enables canGoBack; passing false shows the
     * overlay and clears canGoBack. A login click calls it with false before the provider runs,
     * and a failed request calls it with true.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            canGoBack = true;
            loadingLayout.setVisibility(View.GONE);
        } else {
            canGoBack = false;
            loadingLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Single observer shared by the WeChat, QQ, Alipay and Huawei requests, so all four routes end
     * in the same handling of the server's ResponseResult code.
     */
    private Observer<ResponseResult<UserAndVipTime>> loginObserver = new Observer<ResponseResult<UserAndVipTime>>() {
        @Override
        public void onSubscribe(Disposable d) {
            Logger.debug("ThreeActivity onSubscribe.");
        }

        @Override
        public void onNext(ResponseResult<UserAndVipTime> userAndVipTimeResponseResult) {
            // Code 0 is a successful login, handed to LoginSyncHelper with this activity as
            // context. Code 1111 hides the overlay and shows login_no, then continues into 4444,
            // which hides it again and toasts the server message. Other codes reach default
            // without action.
            switch (userAndVipTimeResponseResult.getCode()) {
                case 0:
                    LoginSyncHelper.onLoginResult(ThreeLoginActivity.this, userAndVipTimeResponseResult);
                    break;
                case 1111:
                    setLoading(true);
                    i.a(ThreeLoginActivity.this, R.string.login_no);
                    // falls through: the server message is shown as well
                case 4444:
                    setLoading(true);
                    i.c(ThreeLoginActivity.this, userAndVipTimeResponseResult.getMsg());
                    break;
                default:
                    break;
            }
        }

        // Request failures from any route hide the overlay, show reg_break and log the throwable.
        @Override
        public void onError(Throwable e) {
            setLoading(true);
            i.a(ThreeLoginActivity.this, R.string.reg_break);
            Logger.warn("ThreeActivity onErroronError.", e);
        }

        @Override
        public void onComplete() {
            Logger.debug("ThreeActivity onSubscribe.");
        }
    };

    /**
     * Sends the Huawei authorization code to getUserVipTime and shows the overlay only now, once
     * the code has arrived.
     */
    private void loginByHuawei(String code) {
        setLoading(false);
        ApiRequestService.getInstance().getUserVipTime(code)
                .subscribe(loginObserver);
    }

    /**
     * 登录同步三方登录信息
     *
     * @param type         0 QQ 1微信
     */
    private void loginByThirdParty(String source, String userNickname, String userSex, String userKey, int type) {
        // source carries the provider's avatar URL and userKey its openid; both callers pass their
        // values straight through.
        setLoading(false);
        ApiRequestService.getInstance().reportUsage(source, userNickname, userSex, userKey, type)
                .subscribe(loginObserver);
    }

    /**
     * Queries getUserVipStatus with the user id returned by the Alipay helper.
     */
    private void loginByAlipay(String userId) {
        setLoading(false);
        //获取登录状态
        ApiRequestService.getInstance().getUserVipStatus(userId).subscribe(loginObserver);
    }

    /**
     * Request code for EmailLoginActivity; onActivityResult closes this screen when that activity
     * returns RESULT_OK.
     */
    private static final int REQUEST_EMAIL_LOGIN = 1;

    /**
     * Reused intent whose target class is set just before launch in the reg branch.
     */
    private Intent loginIntent = new Intent();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the QQ helper whatever its request code, since the QQ login
        // flow reports back through this callback.
        qqLogin.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EMAIL_LOGIN) {
            if (resultCode == Activity.RESULT_OK)
                finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!canGoBack)
            return;
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.quit) {
            finish();
        } else if (v.getId() == R.id.reg) {
            // finish() runs before the launch. A negative request code means no result is
            // delivered back, so the call acts like startActivity.
            finish();
            loginIntent.setClass(ThreeLoginActivity.this, LoginActivity.class);
            startActivityForResult(loginIntent, -1);
        } else if (v.getId() == R.id.login_wx) {//微信登录
            if (!checkAgreed()) {
                return;
            }
            if (!wechatLogin.isWeChatInstalled(ThreeLoginActivity.this)) {
                i.a(ThreeLoginActivity.this, R.string.no_wx);
            }
            setLoading(false);
            // On success, WeChat reports type 1 with headimgurl as source, the nickname, the
            // numeric sex turned into a string (1 becomes "1") and the openid as key.
            wechatLogin.login(this, new com.bytedance.sdk.commonsdk.biz.proguard.wechat.WeChatLoginCallback() {
                @Override
                public void onSuccess(WeiXinInfo weiXinInfo) {
                    Logger.debug("wechatlogin--onComplete", weiXinInfo.toString());
                    loginByThirdParty(weiXinInfo.getHeadimgurl(), weiXinInfo.getNickname(), weiXinInfo.getSex() + "", weiXinInfo.getOpenid(), 1);
                }

                @Override
                public void onCancel() {
                    Logger.debug("wechatlogin" + "---noWechat");
                    // Cancellation hides the overlay and reuses the no_wx message.
                    setLoading(true);
                    i.a(ThreeLoginActivity.this, R.string.no_wx);
                }

                @Override
                public void onError(String value) {
                    Logger.debug("wechatlogin--onError:" + value);
                }
            });

        } else if (v.getId() == R.id.login_qq) {//qq登录
            if (!checkAgreed()) {
                return;
            }
            setLoading(false);
            // On success, QQ reports type 0 with figureurl_qq_2 as source, the nickname, the
            // gender string and the openid as key.
            qqLogin.login(ThreeLoginActivity.this,  new com.bytedance.sdk.commonsdk.biz.proguard.l7.a() {
                @Override
                public void a(QQUserMessage qqUserMessage) {
                    Logger.debug("qqlogin" + "---onComplete:" + qqUserMessage.toString());
                    loginByThirdParty(qqUserMessage.getFigureurl_qq_2(), qqUserMessage.getNickname(), qqUserMessage.getGender(), qqUserMessage.getOpenid(), 0);
                }

                @Override
                public void onCancel() {
                    setLoading(true);
                    Logger.debug("qqlogin" + "---onCancel");
                }

                @Override
                public void onError(String value) {
                    setLoading(true);
                    Logger.debug("qqlogin---onError:" + value);
                    i.b(ThreeLoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG);
                }
            });
        } else if (v.getId() == R.id.login_zfb) {//支付宝登录
            // When this check returns true, the alipay_no message is shown and the route stops
            // before the agreement check or any overlay.
            if (com.bytedance.sdk.commonsdk.biz.proguard.h6.j.d(ThreeLoginActivity.this)) {
                i.c(this, getString(R.string.alipay_no));
                return;
            }
            if (!checkAgreed()) {
                return;
            }
            setLoading(false);
            // ALIPAY_SCHEME and ALIPAY_APP_ID are passed straight to the helper for the
            // authorization call.
            alipayLogin.login(ThreeLoginActivity.this, ALIPAY_SCHEME, ALIPAY_APP_ID, new com.bytedance.sdk.commonsdk.biz.proguard.i7.a() {
                @Override
                public void a(String s) {
                    Logger.debug("alipaylogin" + "---onCancel");
                    // A result for which b.a returns true, or the literal string "null", is
                    // treated as a cancelled authorization; any other string is used as the Alipay
                    // user id.
                    if (b.a(s) || s.equals("null")) {
                        i.c(ThreeLoginActivity.this, getString(R.string.authorization_cancel));
                        return;
                    }
                    loginByAlipay(s);
                }

                @Override
                public void onError(String value) {
                    setLoading(true);
                    Logger.debug("alipaylogin---onError:" + value);
                    i.b(ThreeLoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG);
                }
            });

        } else if (v.getId() == R.id.login_hauwei) {//华为登录
            if (!checkAgreed()) {
                return;
            }
            // The Huawei route skips setLoading(false) and shows the overlay only later, in
            // loginByHuawei.
            HuaweiLoginHelper.getInstance().signIn(this, new HuaweiLoginHelper.LoginCallback() {
                @Override
                public void onLoginSuccess(String _code) {
                    Logger.debug("hauwei login---onLoginSuccess");
                    String code = _code;
                    if (TextUtils.isEmpty(_code))
                        i.b(ThreeLoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG);
                    loginByHuawei(code);
                }

                @Override
                public void onLoginFail(String _result) {
                    // A failed sign-in only shows reg_break; this route has not shown the overlay
                    // yet, so there is none to hide.
                    Logger.debug("hauwei login---onLoginFail:" + _result);
                    i.b(ThreeLoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG);
                }
            });


        } else if (v.getId() == R.id.email_login) {
            // Email sign-in runs as a separate activity; REQUEST_EMAIL_LOGIN lets onActivityResult
            // close this screen on success.
            Intent intent = new Intent(this, EmailLoginActivity.class);
            startActivityForResult(intent, REQUEST_EMAIL_LOGIN);
        } else if (v.getId() == R.id.is_user_agreement) {
            // Each tap flips agreementChecked and swaps between the sex_true and sex_false
            // drawables to show the new state.
            if (agreementChecked) {
                agreementChecked = false;
                agreementImage.setImageResource(R.drawable.sex_false);
            } else {
                agreementImage.setImageResource(R.drawable.sex_true);
                agreementChecked = true;
            }
        } else if (v.getId() == R.id.user_agreement) {

            // Opens the same URL as tv_ua but also passes the user_agreement string as a title.
            WebViewActivity.start(this, agreementUrlProvider.getUserAgreementUrl(this), getString(R.string.user_agreement));

        } else if (v.getId() == R.id.tv_ua) {

            WebViewActivity.start(this, agreementUrlProvider.getUserAgreementUrl(this));

        } else if (v.getId() == R.id.tv_pp) {

            WebViewActivity.start(this, agreementUrlProvider.getPrivacyUrl(this));

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_login);

        // The helpers are built before initViews so they exist before any click reaches onClick or
        // any QQ result reaches onActivityResult; they take the application context rather than
        // this activity.
        qqLogin = new QQLoginHelper("YOUR_QQ_APP_ID", MyApp.getContext());
        wechatLogin = new WeChatLoginHelper(MyApp.getContext(), "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        alipayLogin = new AlipayLoginHelper();

        initViews();
        initData();
    }

    private void initData() { }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}
