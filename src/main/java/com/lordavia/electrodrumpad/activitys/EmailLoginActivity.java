/*
 * Signs a user in with email and password through ApiRequestService.getUserVipTimeByCode and hands
 * a successful reply to LoginSyncHelper. Text watchers on both fields enable the login label only
 * when the email contains "@" and the password is non-empty. They also show the clear button while
 * the email has text. A login tap first requires the agreement checkbox, then rechecks the input
 * rule, locks the form with setLoading(false) and subscribes. Failure codes and errors unlock the
 * form with setLoading(true), while success leaves it locked and defers to the helper. Other taps
 * finish the screen, clear the email, or open registration, password reset, or the agreement and
 * privacy pages.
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

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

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

public class EmailLoginActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatAutoCompleteTextView emailInput;
    private EditText passwordInput;
    private TextView loginTextView;
    private ImageButton clearButton;
    /**
     * Mirrors setLoading: true while the form is editable, false while a request runs; it is
     * written only by setLoading.
     */
    private boolean isIdle = true;
    private LinearLayout loadLayout;
    private CheckBox mCb;
    /**
     * Supplies the URLs for the user-agreement and privacy pages opened from tv_ua and tv_pp.
     */
    private final ConsentApi mUserAgreementProvider = new DefaultUserDataCollection();
    /**
     * Reused by the register and forget taps; each one changes only the target class before
     * starting it with request code 1.
     */
    private Intent intent_nav = new Intent();
    /**
     * Assigned in onSubscribe, then disposed and set to null in onDestroy.
     */
    private Disposable loginDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);
        initViews();
        // Runs after initViews because the watchers reference the fields it looks up.
        initTextWatchers();
    }

    @Override
    protected void onDestroy() {
        if (loginDisposable != null) {
            loginDisposable.dispose();
            loginDisposable = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTextWatchers() {
        emailInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the email field has text; an empty string
                // hides it again.
                if (!editable.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Email edits also re-evaluate the login label, because its rule depends on both
                // fields.
                updateLoginButton();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Password edits need only the label check; the clear button concerns the email
                // field alone.
                updateLoginButton();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private void initViews() {
        mCb = (CheckBox) findViewById(R.id.check_agree);
        findViewById(R.id.tv_ua).setOnClickListener(this);
        findViewById(R.id.tv_pp).setOnClickListener(this);
        loadLayout = (LinearLayout) findViewById(R.id.load);
        clearButton = (ImageButton) findViewById(R.id.del_reg);
        passwordInput = (EditText) findViewById(R.id.password_input);
        emailInput = (AppCompatAutoCompleteTextView) findViewById(R.id.email_input);
        emailInput.setDropDownBackgroundResource(R.color.default_bg);
        loginTextView = (TextView) findViewById(R.id.login_tv);
        loginTextView.setClickable(false);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        loginTextView.setOnClickListener(this);
        emailInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.reg).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
    }

    private void login() {
        // Both values are read once when the request is built; setLoading(false) has already
        // disabled the fields.
        ApiRequestService.getInstance().getUserVipTimeByCode(emailInput.getText()
                .toString(), passwordInput.getText().toString())
                .subscribe(new Observer<ResponseResult<UserAndVipTime>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loginDisposable = d;
                        Logger.debug("LoginActivity onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<UserAndVipTime> response) {
                        switch (response.getCode()) {
                            case 0:
                                // 登录成功
                                response.getData().setFirst_login(false);
                                LoginSyncHelper.onLoginResult(EmailLoginActivity.this,
                                        response);
                                break;
                            // 1111 and any other non-zero code are handled alike: unlock the form
                            // and call i.a with R.string.login_no.
                            case 1111:
                                setLoading(true);
                                i.a(EmailLoginActivity.this, R.string.login_no);
                                break;
                            default:
                                setLoading(true);
                                i.a(EmailLoginActivity.this, R.string.login_no);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any throwable, network or otherwise, unlocks the form and passes
                        // R.string.reg_break to i.a.
                        setLoading(true);
                        i.a(EmailLoginActivity.this, R.string.reg_break);
                        Logger.warn("LoginActivity onError.", e);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("LoginActivity onSubscribe.");
                    }
                });
    }

    private void updateLoginButton() {
        boolean enable = false;
        // Example: "a@b" with password "x" enables the label, while "ab", or an empty password,
        // disables it. Setting both enabled and clickable keeps the label inert until both
        // conditions hold.
        boolean is_email_enable = String.valueOf(emailInput.getText()).contains("@");
        boolean is_password_enable = !passwordInput.getText().toString().equals("");
        if (is_email_enable && is_password_enable) {
            enable = true;
        }
        loginTextView.setEnabled(enable);
        loginTextView.setClickable(enable);
    }

    /**
     * Passing true re-derives the label state from the inputs and re-enables both fields and the
     * clear button. Passing false disables all of them, swaps the label text to login_send and
     * shows the load layout.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            updateLoginButton();
            loginTextView.setText(R.string.login);
            emailInput.setEnabled(true);
            passwordInput.setEnabled(true);
            clearButton.setEnabled(true);
            loadLayout.setVisibility(View.GONE);
            isIdle = true;
        } else {
            loginTextView.setEnabled(false);
            loginTextView.setClickable(false);
            loginTextView.setText(R.string.login_send);
            emailInput.setEnabled(false);
            passwordInput.setEnabled(false);
            // The clear button is disabled too, so the email cannot be wiped while a request is
            // running.
            clearButton.setEnabled(false);
            loadLayout.setVisibility(View.VISIBLE);
            isIdle = false;
        }
    }

    /**
     * Returns whether the touch event lies outside the bounds of the given EditText,
     * so that the soft keyboard can be hidden.
     */
    public boolean isTouchOutside(View view, MotionEvent event) {
        boolean isOutSide = false;
        if (view != null && (view instanceof EditText)) {
            int[] coordinates = {0, 0};
            view.getLocationInWindow(coordinates);
            int left = coordinates[0];
            int top = coordinates[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                isOutSide = false;
            } else {
                isOutSide = true;
            }
        }
        return isOutSide;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hides the keyboard on ACTION_DOWN outside the focused EditText in the same way as
        // EmailActivity; non-down events go straight to the window and then to onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view != null) {
                if (isTouchOutside(view, event)) {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (null != imm) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used by both the register and forget launches. A result carrying an
        // "email" extra prefills the field, and its watcher then updates the clear button and the
        // login label.
        if (requestCode == 1 && data != null) {
            String account = data.getStringExtra("email");
            if (account != null) emailInput.setText(account);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quit:
                finish();
                break;
            case R.id.del_reg:
                emailInput.setText("");
                clearButton.setVisibility(View.GONE);
                break;
            case R.id.login_tv:
                // The agreement must be accepted first; without it only the up_tip toast appears
                // and the input is not validated.
                if (!mCb.isChecked()){
                    Toast.makeText(this,R.string.up_tip,Toast.LENGTH_LONG).show();
                    break;
                }
                // The same rule as updateLoginButton, checked again at tap time.
                if (String.valueOf(emailInput.getText()).contains("@") &&
                        !passwordInput.getText().toString().equals("")) {
                    //输入格式正确
                    setLoading(false);
                    login();
                } else {
                    i.a(this, R.string.correct_num);
                }
                break;
            case R.id.reg:
                // RESULT_OK is set and finish is requested before the register screen starts with
                // request code 1; finish does not stop the rest of this case from running.
                setResult(RESULT_OK);
                finish();

                intent_nav.setClass(this, EmailRegisterActivity.class);
                startActivityForResult(intent_nav, 1);
                break;
            case R.id.forget:
                // Starts password reset with request code 1 while this screen stays open, so a
                // returned "email" extra reaches onActivityResult.
                intent_nav.setClass(this, ForgetActivity.class);
                startActivityForResult(intent_nav, 1);
                break;
            case R.id.tv_pp:
                // Both links open in WebViewActivity with a URL taken from mUserAgreementProvider.
                WebViewActivity.start(EmailLoginActivity.this, mUserAgreementProvider.getPrivacyUrl(EmailLoginActivity.this));
                break;
            case R.id.tv_ua:
                String url = mUserAgreementProvider.getUserAgreementUrl(EmailLoginActivity.this);
                WebViewActivity.start(EmailLoginActivity.this, url);
                break;
        }
    }
}
