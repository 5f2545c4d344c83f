/*
 * Collects an email address, submits it through UserRepository.requestByKey and records it on the
 * stored user. onCreate finds the views before initData reads the launch intent, because the
 * prefill and the back/skip choice use those views. Tapping the send label checks only for an "@",
 * locks the form with setLoading(false) and subscribes. The observer unlocks the form with
 * setLoading(true) on any reply or error. Code 0 rewrites the saved user and finishes, and 1111
 * keeps the screen open. The subscription handle is kept so onDestroy can dispose a request still
 * in flight.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidubce.util.StringUtils;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.entity.User2;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.view.AutoComplete;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

public class EmailActivity extends BaseActivity implements View.OnClickListener {

    private TextView sendTextView, skipTextView;
    private ImageButton backButton;
    private AutoComplete emailInput;
    private LinearLayout loadLayout;
    private Activity activity;
    /**
     * Assigned in onSubscribe of the submit request and disposed in onDestroy, so a request still
     * running when the screen closes is cancelled.
     */
    private Disposable submitDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        // Must run before initData, which dereferences emailInput, backButton and skipTextView.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (submitDisposable != null) {
            submitDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        Intent intent = this.getIntent();
        // Defaults to -1 when the extra is absent; any value other than 0, including that default,
        // shows skip instead of back.
        int pos = intent.getIntExtra("type", -1);
        String str_email = intent.getStringExtra("email");
        if (!StringUtils.isEmpty(str_email)) {
            // Turned off before setText; it is a static field, so the change is not limited to
            // this one view.
            AutoComplete.suggestionsEnabled = false;
            emailInput.setText(str_email);
        }
        // Puts the cursor after any prefilled text; with no email extra the length is 0.
        emailInput.setSelection(emailInput.getText().length());
        if (pos != 0) {
            backButton.setVisibility(View.GONE);
            skipTextView.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            skipTextView.setVisibility(View.GONE);
        }

        // Added after the prefill, so the setText above does not trigger updateSendButton; only
        // later edits do.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });

    }

    private void initViews() {
        // Kept as the context argument for calls made inside the anonymous observer.
        this.activity = this;
        loadLayout = (LinearLayout) findViewById(R.id.load);
        emailInput = (AutoComplete) findViewById(R.id.email_input);
        backButton = (ImageButton) findViewById(R.id.back);
        skipTextView = (TextView) findViewById(R.id.skip);
        emailInput.setDropDownBackgroundResource(R.color.default_bg);
        sendTextView = (TextView) findViewById(R.id.email_tv);
        sendTextView.setClickable(false);
        sendTextView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        skipTextView.setOnClickListener(this);
    }

    private void submitEmail() {
        // The text is read once when the request is built; setLoading(false) has already disabled
        // the field, so it cannot change during the request.
        UserRepository.getInstance().requestByKey(emailInput.getText().toString())
                .subscribe(new Observer<ResponseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        submitDisposable = d;
                        Logger.debug("EmailActivity onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<String> response) {
                        // Runs before the code switch, so every response unlocks the form,
                        // including codes with no case below.
                        setLoading(true);
                        switch (response.getCode()) {
                            case 0:

                                // The user is fetched before its file is deleted, then updated and
                                // saved again, so the new copy carries the submitted address.
                                User2 user = UserRepository.getInstance().getUser();
                                UserRepository.getInstance().deleteUserFile();
                                user.setEmail(emailInput.getText().toString());
                                user.setActivate("token");
                                UserRepository.getInstance().saveUser(user);
                                i.a(activity, R.string.email_yse);
                                // Sent before finish so other screens can reload the changed user
                                // data.
                                LocalBroadcasts.sendRefreshUserData();
                                finish();
                                break;
                            case 1111:
                                loadLayout.setVisibility(View.GONE);
                                i.a(activity, R.string.email_registered);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlocks the form before either branch, so the user can retry after a
                        // failure.
                        setLoading(true);
                        // 没有网络或者网络错误的时候
                        if (e instanceof IOException) {
                            i.b(EmailActivity.this, R.string.request_network_error, Toast.LENGTH_SHORT);
                        } else {
                            i.a(activity, R.string.email_error);
                        }
                        Logger.warn("EmailActivity onError.", e);
                    }


                    @Override
                    public void onComplete() {
                        Logger.debug("RegisterActivity loadData onSubscribe.");
                    }
                });

    }

    private void updateSendButton() {
        // Only emptiness matters here; the "@" test happens on click.
        if (StringUtils.isEmpty(emailInput.getText().toString())) {
            sendTextView.setEnabled(false);
        } else {
            sendTextView.setEnabled(true);
        }
    }

    /**
     * Passing true restores the editable form: the label is re-evaluated from the text, made
     * clickable and set to email_yes, and the load layout is hidden. Passing false locks the
     * input, shows the load layout and sets the label to email_send.
     */
    public void setLoading(boolean loading) {

        if (loading) {
            updateSendButton();
            sendTextView.setClickable(true);
            sendTextView.setText(R.string.email_yes);
            emailInput.setEnabled(true);
            loadLayout.setVisibility(View.GONE);
        } else {
            sendTextView.setEnabled(false);
            sendTextView.setClickable(false);
            sendTextView.setText(R.string.email_send);
            emailInput.setEnabled(false);
            loadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns whether the touch event lies outside the bounds of the given EditText,
     * so that the soft keyboard can be hidden.
     */
    public boolean isTouchOutside(View view, MotionEvent event) {
        boolean isOutSide = false;
        // A null or non-EditText focus returns false, so the keyboard is left alone.
        if (view != null && (view instanceof EditText)) {
            int[] coordinates = {0, 0};
            view.getLocationInWindow(coordinates);
            int left = coordinates[0];
            int top = coordinates[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            // Example: a field at left 40 with width 200 gives right 240, so x = 240 is outside.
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
        // Only ACTION_DOWN is inspected; the keyboard is hidden, then the event still goes through
        // normal dispatch so the tapped view receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view != null) {
                if (isTouchOutside(view, event)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (null != imm) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Other actions go to the window's view tree, with onTouchEvent as fallback when nothing
        // consumes them, the same steps Activity.dispatchTouchEvent takes for non-down events.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.email_tv:
                // Only the presence of "@" is checked; locking the form first makes the label
                // unclickable, so a second tap cannot submit again.
                if (String.valueOf(emailInput.getText()).contains("@")) {
                    //输入格式正确
                    setLoading(false);
                    submitEmail();
                } else {
                    i.a(activity, R.string.email_error);
                }
                break;
            // Skip and back both just finish without setting a result.
            case R.id.skip:
                finish();
                break;
        }
    }
}
