/*
 * Runs the phone-number sign-up screen: the user enters a phone number, the password twice and an
 * SMS code, ticks the agreement box, then submits. Text watchers call updateRegisterButton after
 * every edit, so the register control is enabled only while the phone has 11 characters and the
 * password and code are non-empty. Tapping get-code calls requestSmsCode, whose response stores
 * smsToken and starts SendCodeTimer, which keeps the button locked for 60 seconds.
 * submitRegistration later sends the phone, password, code and that token, with setFormEnabled
 * locking the form around the request; a successful result goes to LoginSyncHelper as a first
 * login.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Activity;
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

import com.baidubce.util.StringUtils;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private TextView registerView;
    private Button getCodeButton;
    private EditText phoneInput;
    private ImageButton clearPhoneButton;
    private EditText passwordInput;
    private EditText passwordConfirmInput;
    private EditText codeInput;
    private LinearLayout loadingLayout;
    /**
     * Created once in initViews with a 60-second span and 1-second ticks, and cancelled in
     * onDestroy.
     */
    private SendCodeTimer sendCodeTimer;
    private SharedPreferences userPrefs;
    private Activity activity;
    private boolean codeRequested = false;
    /**
     * Sent unchanged with every code request; nothing in this class changes it from 0.
     */
    private int codeType = 0;
    /**
     * Set true when setFormEnabled(false) locks the form and false when the form unlocks;
     * onBackPressed calls finish only while it is true.
     */
    private boolean formIdle = true;
    /**
     * Only chooses which image agreementImage shows; checkAgreement reads agreeCheckBox, not this
     * flag.
     */
    private boolean agreed = true;
    private CheckBox agreeCheckBox;
    private ImageView agreementImage;
    /**
     * Token returned as data by the code request and sent back with the registration; it stays
     * null until a code request succeeds with an empty message.
     */
    private String smsToken;
    /**
     * Supplies the user agreement and privacy policy URLs that onClick opens.
     */
    private final ConsentApi agreementUrls = new DefaultUserDataCollection();

    /**
     * Gate for both code requests and registration: while the agreement checkbox is unticked it
     * shows a long toast and returns false.
     */
    private boolean checkAgreement() {
        if (!agreeCheckBox.isChecked()) {
            Toast.makeText(this, R.string.up_tip, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Each of the three watchers re-runs updateRegisterButton after an edit, and the phone watcher
     * also shows the clear button only while the field has text. The confirm-password field has no
     * watcher, so it never affects whether the register control is enabled.
     */
    private void setupTextWatchers() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phone = editable.toString();
                if (!phone.equals("")) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }
                updateRegisterButton();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateRegisterButton();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateRegisterButton();
            }
        });
    }

    /**
     * Must run before setupTextWatchers, because the watchers use the fields assigned here. The
     * register control starts unclickable and the clear button hidden, matching an empty form, and
     * every clickable view here routes to onClick.
     */
    private void initViews() {
        agreeCheckBox = findViewById(R.id.check_agree);
        findViewById(R.id.tv_ua).setOnClickListener(this);
        findViewById(R.id.tv_pp).setOnClickListener(this);
        this.activity = this;
        this.loadingLayout = findViewById(R.id.load);
        this.clearPhoneButton = findViewById(R.id.del_reg);
        this.getCodeButton = findViewById(R.id.get_code);
        this.passwordInput = findViewById(R.id.password_input);
        this.passwordConfirmInput = findViewById(R.id.password_input_two);
        this.codeInput = findViewById(R.id.code_input);
        this.phoneInput = findViewById(R.id.phone_input);
        this.agreementImage = findViewById(R.id.is_user_agreement);
        this.registerView = findViewById(R.id.register_tv);
        this.registerView.setClickable(false);
        this.sendCodeTimer = new SendCodeTimer(60000L, 1000L);
        this.clearPhoneButton.setVisibility(View.GONE);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        this.clearPhoneButton.setOnClickListener(this);
        this.registerView.setOnClickListener(this);
        this.getCodeButton.setOnClickListener(this);
        phoneInput.setOnClickListener(this);
        codeInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.is_user_agreement).setOnClickListener(this);
    }

    /**
     * Passing true restores the form after a register response and re-checks the inputs through
     * updateRegisterButton instead of enabling the register control outright. Passing false
     * disables the register control, phone, password and clear button and shows the loading layout
     * while the request runs.
     */
    private void setFormEnabled(boolean enabled) {
        if (enabled) {
            updateRegisterButton();
            formIdle = false;
            registerView.setText(R.string.register);
            phoneInput.setEnabled(true);
            passwordInput.setEnabled(true);
            clearPhoneButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
        } else {
            formIdle = true;
            registerView.setEnabled(false);
            registerView.setClickable(false);
            registerView.setText(R.string.register_send);
            phoneInput.setEnabled(false);
            passwordInput.setEnabled(false);
            clearPhoneButton.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks length only, so any 11-character string passes, e.g. "12345678901", while 10 or 12
     * characters fail.
     */
    public static boolean isValidPhone(String phone) {
        return phone.length() == 11;
    }

    /**
     * Sends the form values plus smsToken. The caller has already locked the form with
     * setFormEnabled(false), and both onNext and onError unlock it before doing anything else.
     */
    private void submitRegistration() {
        ApiRequestService.getInstance().registerUser(
                this.phoneInput.getText().toString(),
                this.passwordInput.getText().toString(),
                this.codeInput.getText().toString(),
                this.smsToken
        ).subscribe(new Observer<ResponseResult<User2>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                Logger.debug("RegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<User2> response) {
                setFormEnabled(true);
                // Code 0 is success; 1000, 1111 and 1010 each show their own message, and any
                // other code only unlocks the form.
                switch (response.getCode()) {
                    case 0:
                        // Wraps the new user as a first-login result with no server info, so
                        // registration ends through the same LoginSyncHelper path as a login.
                        ResponseResult<UserAndVipTime> loginResult = new ResponseResult<>();
                        UserAndVipTime loginData = new UserAndVipTime();
                        loginData.setFirst_login(true);
                        loginData.setServer_info(null);
                        loginData.setUser(response.getData());
                        loginResult.setData(loginData);
                        LoginSyncHelper.onLoginResult(RegisterActivity.this, loginResult);
                        break;
                    case 1000:
                        i.a(RegisterActivity.this, R.string.code_past);
                        break;
                    case 1111:
                        i.a(RegisterActivity.this, R.string.reg_no);
                        break;
                    case 1010:
                        i.a(RegisterActivity.this, R.string.phone_registered);
                        break;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                setFormEnabled(true);
                i.a(RegisterActivity.this, R.string.reg_no);
                Logger.warn("RegisterActivity loadData onError.", throwable);
            }

            @Override
            public void onComplete() {
                Logger.debug("RegisterActivity loadData onSubscribe.");
            }
        });
    }

    /**
     * Example: phone "12345678901", password "a" and an empty code leave the control disabled
     * until one code character is typed.
     */
    private void updateRegisterButton() {
        if (isValidPhone(phoneInput.getText().toString()) && !passwordInput.getText().toString().equals("") && !codeInput.getText().toString().equals("")) {
            registerView.setEnabled(true);
            registerView.setClickable(true);
        } else {
            registerView.setEnabled(false);
            registerView.setClickable(false);
        }
    }

    /**
     * Sends the phone number and codeType. The caller has already greyed and locked the get-code
     * button, so every failure branch restores its clickable colour, text and state.
     */
    public void requestSmsCode() {
        ApiRequestService.getInstance().getLessonInfo(phoneInput.getText().toString(), codeType).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                Logger.debug("RegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> response) {
                switch (response.getCode()) {
                    // 1010 means the number is already registered, so the button is released
                    // without starting the countdown.
                    case 1010:
                        getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                        getCodeButton.setClickable(true);
                        getCodeButton.setText(R.string.get_code);
                        i.a(RegisterActivity.this, R.string.phone_registered);
                        break;
                    default:
                        codeRequested = true;
                        // An empty message is the success case: the message is copied into the
                        // code field, the data is kept as smsToken, and the timer keeps the button
                        // locked. A non-empty message is treated as a bad phone number.
                        if (StringUtils.isEmpty(response.getMsg())) {
                            codeInput.setText(response.getMsg());
                            smsToken = response.getData();
                            sendCodeTimer.start();
                            break;
                        } else {
                            getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                            getCodeButton.setClickable(true);
                            getCodeButton.setText(R.string.get_code);
                            i.a(RegisterActivity.this, R.string.correct_phone);
                            break;
                        }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                getCodeButton.setClickable(true);
                getCodeButton.setText(R.string.get_code);
                i.a(RegisterActivity.this, R.string.code_no);
                Logger.warn("RegisterActivity loadData onError.", throwable);
            }

            @Override
            public void onComplete() {
                Logger.debug( "RegisterActivity loadData onSubscribe.");
            }
        });
    }

    /**
     * Compares the event coordinates with the view's box in window coordinates, and the edges
     * count as outside. Example: a view at left 100, top 200, 300 wide and 50 high gives right 400
     * and bottom 250, so a touch at (150, 220) is inside and one at (100, 220) is outside. Returns
     * false for null or non-EditText views.
     */
    public boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = view.getHeight() + top;
            int right = view.getWidth() + left;
            return event.getX() <= ((float) left) || event.getX() >= ((float) right) || event.getY() <= ((float) top) || event.getY() >= ((float) bottom);
        }
        return false;
    }

    // Hides the soft keyboard when a touch lands outside the focused text field.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked for hiding the keyboard before normal dispatch. Other
        // actions go straight to the window and fall back to onTouchEvent if the window does not
        // consume them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null && isTouchOutsideEditText(currentFocus, event)) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        } else if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        } else {
            return onTouchEvent(event);
        }
    }

   /**
    * super.onBackPressed runs first in every case; the extra finish call happens only while
    * formIdle is true.
    */
   @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!formIdle) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.del_reg:
                phoneInput.setText("");
                clearPhoneButton.setVisibility(View.GONE);
                return;
            case R.id.get_code:
                if (!checkAgreement()) {
                    return;
                }
                // The grey, unclickable sending state is set before the request, so repeated taps
                // cannot send a second request while one is pending.
                if (isValidPhone(phoneInput.getText().toString())) {
                    getCodeButton.setTextColor(Color.parseColor("#676970"));
                    getCodeButton.setClickable(false);
                    getCodeButton.setText(R.string.send_in);
                    requestSmsCode();
                    return;
                }
                i.a(this, R.string.correct_phone);
                return;
            // Toggles agreed and swaps between the two images without changing agreeCheckBox.
            case R.id.is_user_agreement:
                if (agreed) {
                    agreed = false;
                    agreementImage.setImageResource(R.drawable.sex_false);
                    return;
                }
                agreementImage.setImageResource(R.drawable.sex_true);
                agreed = true;
                return;
            case R.id.login:
                finish();
                return;
            case R.id.quit:
                finish();
                return;
            case R.id.register_tv:
                if (!checkAgreement()) {
                    return;
                }
                // Repeats the checks from updateRegisterButton, then requires the two password
                // fields to match exactly before the form locks and the request goes out.
                if (!isValidPhone(phoneInput.getText().toString()) || passwordInput.getText().toString().equals("") || codeInput.getText().toString().equals("")) {
                    i.a(this, R.string.correct_num);
                    return;
                } else if (passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
                    setFormEnabled(false);
                    submitRegistration();
                    return;
                } else {
                    i.a(this, R.string.password_two_no);
                    return;
                }
            // The two short links open their URLs without a title, while user_agreement also
            // passes a title string.
            case R.id.tv_pp:
                WebViewActivity.start(this, agreementUrls.getPrivacyUrl(this));
                return;
            case R.id.tv_ua:
                WebViewActivity.start(this, agreementUrls.getUserAgreementUrl(this));
                return;
            case R.id.user_agreement:
                WebViewActivity.start(this, agreementUrls.getUserAgreementUrl(this),  getString(R.string.user_agreement));
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Mode 0 is MODE_PRIVATE, and the preferences are kept in userPrefs under the name "User".
        userPrefs = getSharedPreferences("User", 0);
        initViews();
        setupTextWatchers();
        // Uses activity, which initViews set, as the Intent context for opening EmailActivity.
        findViewById(R.id.email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EmailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks, so onTick and onFinish do not touch the button after the
        // activity is gone.
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
        }
        super.onDestroy();
    }

    // Counts down before the verification code may be requested again.
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Re-locks the button on every tick and shows whole seconds by integer division, e.g.
         * 59500 ms remaining shows "(59) ".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setTextColor(Color.parseColor("#676970"));
            getCodeButton.setClickable(false);
            getCodeButton.setText("(" + millisUntilFinished / 1000 + ") ");
        }

        /**
         * Restores the clickable colour and state with a retry label, so a new code can be
         * requested.
         */
        @Override
        public void onFinish() {
            getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
            getCodeButton.setText("重新获取");
            getCodeButton.setClickable(true);
        }

    }

}
