/*
 * Edits the user's name, starting from the "value" intent extra, and sends it through
 * UserRepository.updateUserInfo when OK is tapped. A text watcher keeps the n/25 counter and the
 * OK and clear buttons in step with the input; after each edit OK is disabled while the text is
 * empty or equal to the starting value. Result code 0 copies the name into the local User2, saves
 * it, closes the screen and sends a refresh broadcast; codes 1010, 1111 and 4444 show a message.
 * dispatchTouchEvent hides the soft keyboard when a touch starts outside the focused EditText.
 * bindViews must run before initInputFields, which uses the views it looks up.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

public class EditUserActivity extends BaseActivity implements View.OnClickListener {
    private TextView okButton;
    private TextView headText;
    private TextView countText;
    private EditText inputEdit;
    private ImageButton clearButton;

    /**
     * The activity itself, used as a context inside the anonymous observer.
     */
    private Activity ac;
    private LinearLayout loadingLayout;
    /**
     * Fetched once in bindViews; if it is null, tapping OK does nothing.
     */
    private User2 user;//本地数据
    /**
     * The starting text; updateOkButton compares against it to disable OK when nothing has
     * changed.
     */
    private String value;//输入框内容

    private void initInputFields() {
        Intent intent = getIntent();
        // Defaults to -1; only 0 changes the header text.
        int type = intent.getIntExtra("type", -1);
        value = intent.getStringExtra("value");
        if (!StringUtils.isEmpty(value)) {
            inputEdit.setText(value);
            //光标到最后面
            inputEdit.setSelection(value.length());
        }
        if (type == 0) {
            headText.setText(R.string.set_name);
        }
        // Written once before the watcher is added so the counter is right at once, e.g. "Bob"
        // shows "3/25".
        countText.setText(String.valueOf(inputEdit.getText()).length()+"/25");//马上设值
        //输入监听
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countText.setText(String.valueOf(inputEdit.getText()).length()+"/25");
                updateOkButton();
            }
        });
    }

    private void bindViews() {
        ac = this;
        user = UserRepository.getInstance().getUser();
        headText = findViewById(R.id.head);
        countText = findViewById(R.id.astrict);
        inputEdit = findViewById(R.id.input);
        loadingLayout = findViewById(R.id.load);
        okButton = findViewById(R.id.ok);
        clearButton = findViewById(R.id.del_reg);

        headText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        inputEdit.setOnClickListener(this);


        // Caps input at 25 characters to match the /25 counter; longer pasted text is cut to 25.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});

        findViewById(R.id.back).setOnClickListener(this);


    }

    /**
     * 更新按钮状态
     */
    private void updateOkButton() {
        String s = String.valueOf(inputEdit.getText());//输入框内容
        if (StringUtils.isEmpty(s)) {
            okButton.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        } else {
            okButton.setEnabled(true);
            clearButton.setVisibility(View.VISIBLE);
        }
        // 修改的内容和进入前一样
        if (s.equals(value)) {
            okButton.setEnabled(false);
        }
    }

    /**
     * 更新user 信息
     */
    private void submitUserInfo(String id, String un, String em, final int sx, String ps) {
        // The loading layout is hidden again on codes 0, 1010 and 1111, in onError and in
        // onComplete.
        loadingLayout.setVisibility(View.VISIBLE);
        UserRepository.getInstance().updateUserInfo(id, un, em, sx, ps).subscribe(new Observer<ResponseResult<User2>>() {

            @Override
            public void onNext(ResponseResult<User2> result) {
                switch (result.getCode()) {
                    case 0:
                        loadingLayout.setVisibility(View.GONE);
                        i.a(ac, R.string.user_yes);//修改成功

                        // Only the name is copied into the local user, and reloadUser runs before
                        // saveUser stores that object.
                        user.setE_name(un);
                        UserRepository.getInstance().reloadUser();
                        //本地序列化
                        UserRepository.getInstance().saveUser(user);
                        // finish() does not end this method, so the refresh broadcast is still
                        // sent.
                        finish();
                        LocalBroadcasts.sendRefreshUserData();
                        break;
                    case 1010:
                        loadingLayout.setVisibility(View.GONE);
                        i.a(ac, R.string.email_registered);//邮箱已注册
                        break;
                    case 1111:
                        loadingLayout.setVisibility(View.GONE);
                        i.a(ac, R.string.user_no);//修改失败
                        break;
                    case 4444:
                        i.a(ac, R.string.user_no);//修改失败
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingLayout.setVisibility(View.GONE);
                UserRepository.getInstance().clearIfNotLoggedIn(ac);
                Logger.warn("EditUserActivity onError.", e);
                // Only an IOException shows the network error; any other error is just logged.
                if (e instanceof IOException) {
                    i.b(EditUserActivity.this, R.string.request_network_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onComplete() {
                Logger.debug("EditUserActivity onSubscribe.");
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("EditUserActivity onSubscribe.");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        bindViews();
        initInputFields();
    }


    /**
     * 这里是点击输入框意外区域隐藏软键盘
     */
    public boolean isOutsideEditText(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int x = l[0], y = l[1], bottom = y + v.getHeight(), right = x + v.getWidth();
            // Event coordinates are compared with the view's position in the window, using strict
            // inequalities, so a touch exactly on an edge counts as outside. For a field spanning
            // x 40..640 and y 200..300, a touch at (50, 250) returns false.
            return !(ev.getX() > x && ev.getX() < right && ev.getY() > y && ev.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard check runs only on ACTION_DOWN, which then goes through the normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall back to onTouchEvent, the same path as the
        // base dispatch.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.del_reg:
                // Setting empty text also fires the watcher, which resets the counter to 0/25.
                clearButton.setVisibility(View.GONE);
                inputEdit.setText("");
                okButton.setEnabled(false);
                break;
            case R.id.ok: //确认提交
                //提交到服务器，服务器是否允许
                if (user != null) {
                    // Sends null id, email and password, the input text as the name, and the sex
                    // already stored on the local user.
                    submitUserInfo(null, String.valueOf(inputEdit.getText()), null, user.getE_sex(), null);
                }
                break;
        }
    }
}
