/*
 * Registers an account by email, with the register label clickable only while the email contains
 * "@" and the password and code fields are non-empty. Requesting a code sends the email and a
 * locale-based language tag to ApiRequestService, keeps the returned token in verifyToken and
 * starts a 60-second countdown that locks the get-code button. Submitting sends email, password,
 * code and that token, so the token stays null unless a code request got a non-4444 reply first.
 * While a submission runs, setFormEnabled(false) locks the inputs and shows the loading layout,
 * and both response paths call setFormEnabled(true) to unlock them. A touch outside the focused
 * text field hides the keyboard.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.bytedance.sdk.commonsdk.biz.proguard.consent.ConsentApi;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.entity.User2;
import com.lordavia.electrodrumpad.entity.UserAndVipTime;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.electrodrumpad.utils.LoginSyncHelper;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.userdatacollection.core.impl.DefaultUserDataCollection;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

/**
 * 类描述 ：注册界面
 */
public class EmailRegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opened in private mode from the "User" preferences file in onCreate.
     */
    private SharedPreferences prefs;
    private AppCompatAutoCompleteTextView emailInput;
    private EditText passwordInput, passwordConfirmInput;
    private EditText codeInput;
    private TextView registerTextView;

    private LinearLayout loadingLayout;
    private ImageButton clearEmailButton;
    private Button getCodeButton;
    private CheckBox agreeCheckBox;
    private boolean codeSent = false;

    /**
     * Runs 60000 ms with 1000 ms ticks; it is created in initViews, started after a code reply
     * other than 4444 and cancelled in onDestroy.
     */
    private CodeCountDown codeTimer;
    /**
     * Lets the anonymous listeners in onCreate build intents; it is assigned in initViews, which
     * runs before any click can reach those listeners.
     */
    private Activity activity;

    private ImageView agreementImage;
    private int stage = 0;

    /**
     * Flipped on each tap of the is_user_agreement image and picks which drawable that image
     * shows.
     */
    private boolean agreed = true;


    /**
     * Supplies the user-agreement and privacy URLs that onClick opens in WebViewActivity.
     */
    private final ConsentApi agreementUrls = new DefaultUserDataCollection();
    /**
     * Token from the code request's data, sent with the registration; it stays null until a code
     * request gets a reply other than 4444.
     */
    private String verifyToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up every view by id;
        // bindTextWatchers then needs the fields that initViews fills.
        setContentView(R.layout.activity_register_email);

        prefs = getSharedPreferences("User", MODE_PRIVATE);
        initViews();

        bindTextWatchers();

        // 邮箱注册点击跳转
        findViewById(R.id.email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, EmailActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Recomputes the register state after every edit to the email, password or code field; the
     * confirm field has no watcher, so a mismatch is caught only in onClick.
     */
    private void bindTextWatchers() {
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear button only while the email is non-empty; deleting the last
                // character hides it again.
                if (!editable.toString().equals("")) {
                    clearEmailButton.setVisibility(View.VISIBLE);
                } else {
                    clearEmailButton.setVisibility(View.GONE);
                }
                updateRegisterState();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterState();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterState();
            }
        });
    }

    private void initViews() {
        agreeCheckBox = findViewById(R.id.check_agree);
        findViewById(R.id.tv_ua).setOnClickListener(this);
        findViewById(R.id.tv_pp).setOnClickListener(this);

        activity = this;
        loadingLayout = findViewById(R.id.load);
        clearEmailButton = findViewById(R.id.del_reg);
        getCodeButton = findViewById(R.id.get_code);
        passwordInput = findViewById(R.id.password_input);
        passwordConfirmInput = findViewById(R.id.password_input_two);
        codeInput = findViewById(R.id.code_input);
        emailInput = findViewById(R.id.email_input);
        emailInput.setDropDownBackgroundResource(R.color.default_bg);
        agreementImage = findViewById(R.id.is_user_agreement);
        registerTextView = findViewById(R.id.register_tv);
        // The label starts non-clickable and becomes clickable only once updateRegisterState sees
        // valid input.
        registerTextView.setClickable(false);
        // With 60000 ms total and 1000 ms ticks, each onTick shows the whole seconds left, about
        // 60 down to 1.
        codeTimer = new CodeCountDown(60000, 1000);
        clearEmailButton.setVisibility(View.GONE);

        findViewById(R.id.user_agreement).setOnClickListener(this);
        clearEmailButton.setOnClickListener(this);
        registerTextView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        emailInput.setOnClickListener(this);
        codeInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.is_user_agreement).setOnClickListener(this);

    }

    /**
     * Shows R.string.up_tip as a long toast and returns false when the agreement box is unchecked;
     * the register and get-code clicks both stop there.
     */
    private boolean checkAgreementChecked() {
        if (!agreeCheckBox.isChecked()) {
            Toast.makeText(this, R.string.up_tip, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Locks or unlocks the form around a registration request. Enabling recomputes the register
     * label from the fields instead of forcing it on, so a field emptied meanwhile keeps it off.
     * Disabling forces the label off, swaps its text and shows the loading layout.
     */
    private void setFormEnabled(boolean enabled) {
        if (enabled) {
            updateRegisterState();
            // Sets the flag that onBackPressed reads; false here makes onBackPressed return after
            // super.onBackPressed without calling finish.
            notSubmitting = false;
            registerTextView.setText(R.string.register);
            emailInput.setEnabled(true);
            passwordInput.setEnabled(true);
            clearEmailButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
        } else {
            // While a request is in flight the flag is true, so onBackPressed also calls finish
            // after super.onBackPressed.
            notSubmitting = true;
            registerTextView.setEnabled(false);
            registerTextView.setClickable(false);
            registerTextView.setText(R.string.register_send);
            emailInput.setEnabled(false);
            passwordInput.setEnabled(false);
            clearEmailButton.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends email, password, code and verifyToken through ApiRequestService.loginUser. Each
     * response first unlocks the form, then the result code picks the outcome: 0 succeeds, 1000
     * and 1111 both pass R.string.code_past to i.a, 4444 passes the server message to i.c, and any
     * other code does nothing further.
     */
    private void submitRegistration() {
        ApiRequestService.getInstance().loginUser(emailInput.getText().toString(),
                passwordInput.getText().toString(),
                codeInput.getText().toString(), verifyToken)
                .subscribe(new Observer<ResponseResult<User2>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("RegisterActivity loadData onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<User2> result) {
                        setFormEnabled(true);
                        switch (result.getCode()) {
                            case 0:
                                // Wraps the returned user in a UserAndVipTime with first_login
                                // true and no server info, so LoginSyncHelper receives it in the
                                // same form as a login result.
                                ResponseResult<UserAndVipTime> result1 = new ResponseResult<>();

                                UserAndVipTime time = new UserAndVipTime();

                                time.setFirst_login(true);
                                time.setServer_info(null);
                                time.setUser(result.getData());
                                result1.setData(time);
                                LoginSyncHelper.onLoginResult(EmailRegisterActivity.this, result1);
                                break;
                            case 1000:
                                i.a(EmailRegisterActivity.this, R.string.code_past);
                                break;
                            case 1111:
                                i.a(EmailRegisterActivity.this, R.string.code_past);
                                break;
                            case 4444:
                                i.c(EmailRegisterActivity.this, result.getMsg());
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("RegisterActivity loadData onSubscribe.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error also unlocks the form, then passes R.string.reg_no to
                        // i.a.
                        setFormEnabled(true);
                        i.a(EmailRegisterActivity.this, R.string.reg_no);
                        Logger.warn("RegisterActivity loadData onError.", e);
                    }
                });

    }

    /**
     * Starts true; setFormEnabled sets it false when unlocking the form and true while a request
     * runs.
     */
    private boolean notSubmitting = true;

    /**
     * Example: email "a@b", password "x" and code "1234" enable the label, while email "ab" keeps
     * it off whatever else is typed; the confirm field is not checked here.
     */
    private void updateRegisterState() {
        if (String.valueOf(emailInput.getText()).contains("@")
                && !passwordInput.getText().toString().equals("")
                && !codeInput.getText().toString().equals("")) {
            registerTextView.setEnabled(true);
            registerTextView.setClickable(true);
        } else {
            registerTextView.setEnabled(false);
            registerTextView.setClickable(false);
        }
    }

    /**
     * Picks the language tag from the default locale: zh-CN gives "cn", zh-TW gives "tr", and
     * anything else, such as zh-HK or en-US, gives "en". The tag goes with the email to
     * bindDevice, whose reply either restores the get-code button or starts the countdown.
     */
    public void sendVerifyCode() {
        // 判断当前语言
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String lang = "en";
        if (country.equals("CN") && language.equals("zh")) {    // 中国
            lang = "cn";
        } else if (country.equals("TW") && language.equals("zh")) { // 台湾
            lang = "tr";
        }
        ApiRequestService.getInstance().bindDevice(emailInput.getText().toString(), lang)
                .subscribe(new Observer<ResponseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("RegisterActivity loadData onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<String> responseResult) {
                        // Only code 4444 counts as a refusal here; every other code stores
                        // getData() as the token and starts the countdown.
                        if (responseResult.getCode() == 4444) {
                            getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                            getCodeButton.setClickable(true);
                            getCodeButton.setText(R.string.get_code);
                            i.c(EmailRegisterActivity.this, responseResult.getMsg());
                        } else {
                            codeSent = true;
                            verifyToken = responseResult.getData();
                            codeTimer.start();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the button gets the same reset as on code 4444, so the user
                        // can request a code again.
                        getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                        getCodeButton.setClickable(true);
                        getCodeButton.setText(R.string.get_code);
                        i.a(EmailRegisterActivity.this, R.string.code_no_email);
                        Logger.warn("RegisterActivity loadData onError.", e);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("RegisterActivity loadData onSubscribe.");
                    }
                });
    }

    /**
     * Drives the get-code button during the wait. Each tick greys it, blocks clicks and shows the
     * remaining seconds; finishing restores the color, shows a fixed retry label and allows clicks
     * again.
     */
    class CodeCountDown extends CountDownTimer {

        public CodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
            getCodeButton.setText("重新获取");
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setTextColor(Color.parseColor("#676970"));
            getCodeButton.setClickable(false);
            // Integer division drops the fraction; for example 42500 ms left shows "(42) ".
            getCodeButton.setText("(" + millisUntilFinished / 1000 + ") ");
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * rectangle from getLocationInWindow; a null or non-EditText view gives false. The bounds are
     * strict, so for a field at left 100 and width 200, a touch at x 300 counts as outside.
     */
    public boolean isTouchOutsideEditText(View view, MotionEvent motionEvent) {
        if (view != null && view instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (motionEvent.getX() > left && motionEvent.getX() < right
                    && motionEvent.getY() > top && motionEvent.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 点击空白处隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture, and the
        // down event still goes on to normal dispatch.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, motionEvent)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                }
            }
            return super.dispatchTouchEvent(motionEvent);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(motionEvent)) {
            return true;
        }
        // Reached for non-down events only when nothing in the window consumed them; the
        // activity's own onTouchEvent then gets the event.
        return onTouchEvent(motionEvent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed always runs first; finish is then called again only while
        // notSubmitting is true.
        if (!notSubmitting) {
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the get-code button after the
        // activity is destroyed.
        codeTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.del_reg:
                // Clearing the text also fires the email watcher, which hides the button and
                // recomputes the register state.
                emailInput.setText("");
                clearEmailButton.setVisibility(View.GONE);
                break;
            case R.id.register_tv:
                if (!checkAgreementChecked()) return;
                // Repeats the checks of updateRegisterState and then also requires the two
                // passwords to match; for example "pass1" against "pass2" passes
                // R.string.password_two_no to i.a and sends nothing.
                if (String.valueOf(emailInput.getText()).contains("@")
                        && !passwordInput.getText().toString().equals("")
                        && !codeInput.getText().toString().equals("")) {
                    if (passwordInput.getText().toString().
                            equals(passwordConfirmInput.getText().toString())) {
                        // The form is locked before the request is sent, so the label cannot be
                        // clicked again while this request runs.
                        setFormEnabled(false);
                        // 注册
                        submitRegistration();
                    } else {
                        i.a(this, R.string.password_two_no);
                    }
                } else {
                    i.a(this, R.string.correct_num);
                }
                break;
            case R.id.get_code:
                if (!checkAgreementChecked()) return;
                // Only an "@" in the email is required to request a code.
                if (String.valueOf(emailInput.getText()).contains("@")) {
                    // The button stays greyed and blocked until the reply restores it or the
                    // countdown takes over.
                    getCodeButton.setTextColor(Color.parseColor("#676970"));
                    getCodeButton.setClickable(false);
                    getCodeButton.setText(R.string.send_in);
                    sendVerifyCode();
                } else {
                    i.a(this, R.string.email_error);
                }
                break;
            case R.id.quit:
                finish();
                break;
            case R.id.user_agreement:
                // user_agreement and tv_ua open the same URL; only user_agreement also passes a
                // title string.
                WebViewActivity.start(this, agreementUrls.getUserAgreementUrl(this), getString(R.string.user_agreement));
                break;
            case R.id.tv_ua:
                WebViewActivity.start(this, agreementUrls.getUserAgreementUrl(this));
                break;
            case R.id.tv_pp:
                WebViewActivity.start(this, agreementUrls.getPrivacyUrl(this));
                break;
            case R.id.login:
                finish();
                break;
            case R.id.is_user_agreement:
                // Each tap flips agreed and picks the matching drawable for the agreement image.
                if (agreed) {
                    agreed = false;
                    agreementImage.setImageResource(R.drawable.sex_false);
                } else {
                    agreementImage.setImageResource(R.drawable.sex_true);
                    agreed = true;
                }
                break;
            default:
                break;
        }
    }
}
