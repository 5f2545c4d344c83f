/*
 * Lets the user ask for account recovery by entering an email. The submit button is enabled only
 * while the email field has text. Pressing it locks the form through setLoading(false); the reply
 * from getAppConfig with the entered email unlocks it and, on code 0, shows the success layout
 * with the address highlighted. Back is ignored while the form is locked, and a touch outside a
 * focused text field hides the soft keyboard.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.baidubce.util.StringUtils;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences prefs;

    private ImageButton clearButton; //清除邮箱按钮
    private TextView emailOkText; //收到邮件关闭按钮
    private TextView yesEmailText; //邮箱内容
    private LinearLayout emailOkLayout; //成功布局
    private LinearLayout loadingLayout; //加载布局

    private AppCompatAutoCompleteTextView emailInput;  //邮件输入框
    private TextView forgetButton; //申请找回按钮
    private boolean canExit = true; //可以退出

    /**
     * onNext and onError both unlock the form first. Code 0 wraps the email in a pink font tag and
     * formats it into forget_yes through Html.fromHtml; code 1111 passes forget_break to i.a; any
     * other code only unlocks. onError also passes forget_break to i.a, and onComplete only logs,
     * so the state set in onNext stays.
     */
    private void sendForgetRequest() {
        ApiRequestService.getInstance().getAppConfig(emailInput.getText().toString())
                .subscribe(new Observer<ResponseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("RegisterActivity onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<String> result) {
                        setLoading(true);
                        switch (result.getCode()) {
                            case 0:
                                String m = "<font color=\"#FF4081\">" + emailInput.getText().toString() + "</font>";
                                yesEmailText.setText(Html.fromHtml(getResources().getString(R.string.forget_yes, m)));
                                //接收到邮件，邮件布局显示
                                emailOkLayout.setVisibility(View.VISIBLE);
                                break;
                            case 1111:
                                i.a(ForgetActivity.this, R.string.forget_break);
                                break;

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        setLoading(true);
                        i.a(ForgetActivity.this, R.string.forget_break);
                        Logger.warn("RegisterActivity onError.", e);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("RegisterActivity onSubscribe.");
                    }
                });
    }


    /**
     * The clear button shows whenever the text is non-empty, and the submit state is checked again
     * on each edit, so typing enables submit and clearing disables it.
     */
    private void setupEmailWatcher() {
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                updateForgetButtonState();
            }
        });
    }

    /**
     * The submit button starts unclickable, and the success layout and clear button start hidden,
     * until the user types or a reply arrives.
     */
    private void initViews() {
        clearButton = findViewById(R.id.del_reg);
        emailOkText = findViewById(R.id.email_ok_tv);
        yesEmailText = findViewById(R.id.yes_email);

        emailOkLayout = findViewById(R.id.ok_email);
        emailOkLayout.setVisibility(View.GONE);

        loadingLayout = findViewById(R.id.load);

        emailInput = findViewById(R.id.email_input);
        emailInput.setDropDownBackgroundResource(R.color.default_bg);
        forgetButton = findViewById(R.id.forget_tv);
        forgetButton.setClickable(false);

        clearButton.setVisibility(View.GONE);

        clearButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
        emailOkText.setOnClickListener(this);
        emailInput.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * true restores the idle form: submit state follows the text, the label is submit, inputs are
     * enabled, loading is hidden and back is allowed. false disables submit and inputs, shows
     * loading, labels it submit_send and blocks back. onClick calls it with false before the
     * request; the reply calls it with true.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            updateForgetButtonState();
            forgetButton.setText(R.string.submit);
            emailInput.setEnabled(true);
            clearButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
            canExit = true;
        } else {
            forgetButton.setEnabled(false);
            forgetButton.setClickable(false);
            forgetButton.setText(R.string.submit_send);
            emailInput.setEnabled(false);
            clearButton.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
            canExit = false;
        }
    }

    private void updateForgetButtonState() {
        if (!StringUtils.isEmpty(emailInput.getText().toString())) {
            forgetButton.setEnabled(true);
            forgetButton.setClickable(true);
        } else {
            forgetButton.setEnabled(false);
            forgetButton.setClickable(false);
        }
    }

    /**
     * Compares the field's window position with the event coordinates using strict bounds, so a
     * touch on the exact edge counts as outside. Example: a field at left 100 and width 200
     * returns false for x = 150 and true for x = 300. Focus on anything that is not an EditText
     * returns false.
     */
    public boolean isTouchOutsideEditText(View currentFocus, MotionEvent ev) {
        if (currentFocus != null && currentFocus instanceof EditText) {
            int[] l = {0, 0};
            currentFocus.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + currentFocus.getHeight(),
                    right = left + currentFocus.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                // 点击EditText以外的区域
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null && isTouchOutsideEditText(currentFocus, ev)) {
                InputMethodManager inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }


    @Override
    public void onBackPressed() {
        // canExit is false while a request is pending, so back does nothing until the reply
        // restores it.
        if (!canExit) {
            return;
        }
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.email_ok_tv:
                finish();
                break;
            case R.id.forget_tv:
                // With an empty field, correct_num is passed to i.a and no request is sent.
                if (!StringUtils.isEmpty(emailInput.getText().toString())) {
                    setLoading(false);
                    sendForgetRequest();
                } else {
                    i.a(this, R.string.correct_num);
                }
                break;
            case R.id.del_reg:
                // Clearing the text also runs the watcher, which hides the clear button and
                // disables submit.
                emailInput.setText("");
                clearButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run first, because setupEmailWatcher attaches to emailInput and its
        // callback uses clearButton and forgetButton.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        prefs = getSharedPreferences("User", MODE_PRIVATE);
        initViews();
        setupEmailWatcher();

    }
}
