/*
 * Runs the phone-and-password login screen. Two text watchers keep the login button enabled only
 * while the phone field holds exactly 11 characters and the password is non-empty. A login click
 * also requires the agreement checkbox, then locks the form with setLoading(false) and sends both
 * values to ApiRequestService.checkUserVip. Code 0 hands the result to LoginSyncHelper, and every
 * other code or an error unlocks the form with a message. A touch down outside the focused
 * EditText hides the keyboard. Register and forget-password are opened with request code 1 so a
 * returned "phone" extra fills the phone field.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.bytedance.sdk.commonsdk.biz.proguard.consent.ConsentApi;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.entity.UserAndVipTime;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.electrodrumpad.utils.LoginSyncHelper;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.userdatacollection.core.impl.DefaultUserDataCollection;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    // UI references.
    private EditText phoneInput;
    private EditText passwordInput;
    private TextView loginView;
    private ImageButton delButton;
    private LinearLayout loadLayout;
    /**
     * True while the form is unlocked; setLoading sets it, and onBackPressed reads it to decide
     * whether to open ThreeLoginActivity.
     */
    private boolean idle = true;//是否闲置
    /**
     * One shared Intent: register and forget-password retarget it with setClass, while quit and
     * back replace it with a new one.
     */
    private Intent intent = new Intent();
    private CheckBox agreeCheck;
    /**
     * Supplies the privacy and user agreement URLs opened by the two text links.
     */
    private final ConsentApi urlProvider = new DefaultUserDataCollection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        addTextWatchers();
    }

    private void addTextWatchers() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while the phone field has text; emptying the
                // field hides it again.
                if (!editable.toString().equals("")) {
                    delButton.setVisibility(View.VISIBLE);
                } else {
                    delButton.setVisibility(View.GONE);
                }
                // Every phone edit re-runs the same check as the login click, so the button state
                // never lags the inputs.
                updateLoginButton();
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
                // The password watcher only refreshes the button, because the clear button belongs
                // to the phone field.
                updateLoginButton();
            }
        });
    }

    private void initViews() {
        agreeCheck = findViewById(R.id.check_agree);
        findViewById(R.id.tv_ua).setOnClickListener(this);
        findViewById(R.id.tv_pp).setOnClickListener(this);
        // Set up the login form.
        loadLayout = findViewById(R.id.load);
        delButton = findViewById(R.id.del_reg);
        passwordInput = findViewById(R.id.password_input);
        phoneInput = findViewById(R.id.phone_input);
        loginView = findViewById(R.id.login_tv);
        // Starts hidden because the phone field is empty when the screen opens.
        delButton.setVisibility(View.GONE);
        delButton.setOnClickListener(this);
        loginView.setOnClickListener(this);
        phoneInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.reg).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
    }

    /**
     * Only the length is checked: "12345678901" passes, and so would any other 11 characters,
     * letters included, while 10 or 12 characters fail.
     */
    public static boolean isValidPhone(String phoneNum) {
        return phoneNum.length() == 11;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quit:
                // The new Intent is also stored in the shared field, replacing the one register
                // and forget had used.
                startActivity(intent = new Intent(this, ThreeLoginActivity.class));
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
                break;
            case R.id.reg:
                finish();
                // Request code 1 is the code onActivityResult reads the returned phone number
                // from.
                intent.setClass(this, RegisterActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.del_reg:
                phoneInput.setText("");
                delButton.setVisibility(View.GONE);
                break;
            case R.id.login_tv:
                // The agreement check comes before input validation, so unticked agreement always
                // shows up_tip, even for invalid input.
                if (!agreeCheck.isChecked()) {
                    Toast.makeText(this, R.string.up_tip, Toast.LENGTH_LONG).show();
                    return;
                }
                if (isValidPhone(phoneInput.getText().toString()) && !passwordInput.getText().toString().equals("")) {
                    // Locks the form and shows the loading layout; any response code other than 0
                    // and onError unlock it again.
                    setLoading(false);
                    login();
                } else {
                    // Reached when the phone is not 11 characters or the password is empty; the
                    // form stays unlocked.
                    i.a(this, R.string.correct_num);
                }
                break;
            case R.id.forget:
                // Same request code 1 as registration, so a "phone" extra sent back from either
                // screen fills the phone field.
                intent.setClass(this, ForgetActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_pp:
                WebViewActivity.start(this, urlProvider.getPrivacyUrl(this));
                break;
            case R.id.tv_ua:
                WebViewActivity.start(this, urlProvider.getUserAgreementUrl(this));
                break;
        }
    }

    private void login() {
        // Phone and password are sent exactly as typed, with no trimming; the result arrives in
        // onNext and failures in onError.
        ApiRequestService.getInstance().checkUserVip(phoneInput.getText().toString(), passwordInput.getText().toString()).subscribe(new Observer<ResponseResult<UserAndVipTime>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("LoginActivity onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<UserAndVipTime> result) {
                // Codes 0 and 1111 have their own handling; any other code unlocks the form.
                switch (result.getCode()) {
                    case 0:
                        // The result is marked as not a first login before LoginSyncHelper gets
                        // it; setLoading is not called on this path, so the form stays locked.
                        result.getData().setFirst_login(false);
                        LoginSyncHelper.onLoginResult(LoginActivity.this,result);
                        break;
                    // Code 1111 unlocks the form like any other failure but shows login_no instead
                    // of reg_break.
                    case 1111:
                        LoginActivity.this.setLoading(true);
                        i.a(LoginActivity.this, R.string.login_no);
                        break;
                    default:
                        LoginActivity.this.setLoading(true);
                        i.a(LoginActivity.this, R.string.reg_break);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request unlocks the form so the user can retry.
                LoginActivity.this.setLoading(true);
                i.a(LoginActivity.this, R.string.reg_break);
                Logger.warn("LoginActivity onError.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("LoginActivity onSubscribe.");
            }
        });
    }

    private void updateLoginButton() {
        // Same rule as the login click: 11 characters in the phone field and a non-empty password.
        boolean canLogin = isValidPhone(phoneInput.getText().toString()) &&
                !passwordInput.getText().toString().equals("");
        loginView.setEnabled(canLogin);
        loginView.setClickable(canLogin);
    }

    /**
     * 设置登录界面数据更新状态
     */
    public void setLoading(boolean setLogin) {
        // true restores the idle form, with the login button following updateLoginButton rather
        // than being enabled outright; false disables the button, both inputs and the clear
        // button, and shows the loading layout.
        if (setLogin) {
            updateLoginButton();
            loginView.setText(R.string.login);
            phoneInput.setEnabled(true);
            passwordInput.setEnabled(true);
            delButton.setEnabled(true);
            loadLayout.setVisibility(View.GONE);
            idle = true;
        } else {
            loginView.setEnabled(false);
            loginView.setClickable(false);
            loginView.setText(R.string.login_send);
            phoneInput.setEnabled(false);
            passwordInput.setEnabled(false);
            delButton.setEnabled(false);
            loadLayout.setVisibility(View.VISIBLE);
            idle = false;
        }
    }

    /**
     * 判断触摸点是否在edittext外部
     */
    public boolean isOutsideEditText(View v, MotionEvent event) {
        // Views that are null or not an EditText count as inside, so no keyboard hiding is
        // triggered for them.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Bounds are in window coordinates, the same space as the event coordinates the
            // activity receives. With left 100 and width 200, right is 300.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside: x = 300
            // in the example above hides the keyboard, x = 150 does not.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击在edittext内
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a touch down can hide the keyboard; that event then takes the activity's normal
        // dispatch path.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null) {
                if (isOutsideEditText(v, event)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Every other action goes to the window first and reaches onTouchEvent only if the window
        // did not consume it.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;// 不再执行下面方法
        }
        return onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both register and forget-password use request code 1; a missing intent or missing
        // "phone" extra leaves the field as it was.
        if (requestCode == 1) {
            if (data != null) {
                String phone = data.getStringExtra("phone");
                if (phone != null) {
                    phoneInput.setText(phone);
                }
            }

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() has already run in every case; only while idle does the screen
        // also open ThreeLoginActivity with the slide animation and finish.
        if (!idle) {
            return;
        }
        intent = new Intent(this, ThreeLoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
