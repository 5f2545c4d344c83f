/*
 * Settings screen that restores stored switch states into its views, then attaches listeners that
 * write each change back. The pad-label, recording-ready and teenager flags live in the private
 * "settings" preferences, held in the static settingsPrefs, which initViews must set before any
 * listener or dialog code reads it. Push state is read from and written through PushManager
 * instead. The teenager switch is gated by a password dialog: the click handler undoes the toggle,
 * and only a confirmed password flips it back. A receiver registered in initListeners and
 * unregistered in onDestroy hides the account rows when a logout broadcast arrives.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.electrodrumpad.PushManager;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.User2;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.ConfigManager;
import com.lordavia.thirdparty.huawei.HuaweiAccountHelper;

public class NewSettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static and reassigned by every initViews call; the teenager listener, showPasswordDialog and
     * handlePasswordConfirm all read or write through it, so none of them may run before
     * initViews.
     */
    private static SharedPreferences settingsPrefs;
    /**
     * Snapshot of "pad_label_sw" taken in initViews, defaulting to true; it only sets the initial
     * switch state, and later changes go straight to preferences.
     */
    private boolean padLabelEnabled;
    private Switch padLabelSwitch;
    private TextView padLabelText;
    /**
     * Snapshot of "recording_ready_sw" taken in initViews, defaulting to true; like the pad-label
     * flag, it is used only to restore the switch.
     */
    private boolean recordingReady;
    private Switch recordingReadySwitch;
    private TextView recordingReadyText;
    /**
     * Null when no user is signed in, which makes initViews hide the logout and user-security
     * rows.
     */
    private User2 currentUser;
    private TextView logoutText;
    /**
     * Created and registered in initListeners; onDestroy unregisters it, so initListeners must
     * have run before the activity is destroyed.
     */
    private BroadcastReceiver loginOutReceiver;
    private Switch pushSwitch;
    private TextView pushStatusText;

    private Switch teenagerSwitch;
    private TextView teenagerStatusText;
    public static final String TEENAGER_KEY = "KEY_TEENAGER"; // SharedPreferences 键名
    public static final String TEENAGER_PASSWORD_KEY = "KEY_TEENAGER_PASSWORD"; // SharedPreferences 键名
    private LinearLayout teenagerLayout;

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                return;
            case R.id.downloaded_over_music:
                Intent downloadIntent = new Intent(this, DownloadingMusicActivity.class);
                this.startActivity(downloadIntent);
                return;
            case R.id.out_tv:
                // Logs out through the repository and also signs out through the account helper,
                // then closes the screen rather than refreshing it.
                UserRepository.getInstance().logout(this);
                HuaweiAccountHelper.getInstance().signOut();
                this.finish();
                return;
            case R.id.user_security:
                Intent securityIntent = new Intent(this, UserSecurityActivity.class);
                this.startActivity(securityIntent);
                return;
            default:
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_new_settings);
        // initViews must run first because it assigns the views and settingsPrefs that the
        // listeners use. Its setChecked calls also happen before any listener exists, so restoring
        // state writes no preference and does not call PushManager.
        this.initViews();
        this.initListeners();
    }

    protected void onDestroy() {
        // Pairs with the registerReceiver call at the end of initListeners.
        this.unregisterReceiver(this.loginOutReceiver);
        super.onDestroy();
    }

    private void initListeners() {

        this.padLabelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    padLabelText.setText(R.string.show_label);
                } else {
                    padLabelText.setText(R.string.hide_label);
                }

                PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                // Mode 0 is MODE_PRIVATE, and this is the same "settings" file that initViews
                // reads; commit writes synchronously, so the value is stored before the listener
                // returns.
                SharedPreferences.Editor editor = getSharedPreferences("settings", 0).edit();
                if (padLabelSwitch.isChecked()) {
                    editor.putBoolean("pad_label_sw", true);
                } else {
                    editor.putBoolean("pad_label_sw", false);
                }

                editor.commit();
            }
        });
        // Same pattern as the pad-label switch, stored under "recording_ready_sw" and captioned
        // with the open or close string.
        this.recordingReadySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    recordingReadyText.setText(R.string.open_settings);
                } else {
                    recordingReadyText.setText(R.string.close_settings);
                }

                PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor editor = getSharedPreferences("settings", 0).edit();
                if (recordingReadySwitch.isChecked()) {
                    editor.putBoolean("recording_ready_sw", true);
                } else {
                    editor.putBoolean("recording_ready_sw", false);
                }
                editor.commit();
            }
        });
        // Push state is not kept in preferences here: PushManager is switched directly, and
        // initViews reads it back through isPushEnabled.
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PushManager.enablePush();
                    pushStatusText.setText(getString(R.string.push_label,getString(R.string.open_settings)));
                } else {
                    PushManager.disablePush();
                    pushStatusText.setText(getString(R.string.push_label,getString(R.string.close_settings)));
                }
            }
        });

        // The click listener fires after the switch has already toggled, and after the
        // checked-change listener below has stored the new value. onTeenagerSwitchClick then
        // reverts the toggle, which stores the old value again.
        teenagerSwitch.setOnClickListener(v -> onTeenagerSwitchClick(v));
        // Runs on every state change, including the programmatic setChecked calls in
        // showPasswordDialog and handlePasswordConfirm, so TEENAGER_KEY follows the switch through
        // each change.
        teenagerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settingsPrefs.edit().putBoolean(TEENAGER_KEY, true).apply();
                    teenagerStatusText.setText(getString(R.string.teenager_label,getString(R.string.open_settings)));
                } else {
                    settingsPrefs.edit().putBoolean(TEENAGER_KEY, false).apply();
                    teenagerStatusText.setText(getString(R.string.teenager_label,getString(R.string.close_settings)));
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this exact action string reach the receiver, which hides the same
        // two rows that initViews hides when no user is present.
        filter.addAction("hint login out");
        this.loginOutReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                findViewById(R.id.user_security).setVisibility(View.GONE);
                logoutText.setVisibility(View.GONE);
            }
        };
        this.registerReceiver(this.loginOutReceiver, filter);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        this.currentUser = UserRepository.getInstance().getUser();
        settingsPrefs = this.getSharedPreferences("settings", 0);
        // Both flags default to true when they were never saved; the teenager flag read further
        // down defaults to false.
        this.padLabelEnabled = settingsPrefs.getBoolean("pad_label_sw", true);
        this.recordingReady = settingsPrefs.getBoolean("recording_ready_sw", true);
        this.recordingReadySwitch = (Switch) this.findViewById(R.id.recording_ready_sw);
        this.recordingReadyText = (TextView) this.findViewById(R.id.yes_or_no);
        this.padLabelSwitch = (Switch) this.findViewById(R.id.label_status_sw);
        this.padLabelText = (TextView) this.findViewById(R.id.show_or_hide);
        this.findViewById(R.id.user_security).setOnClickListener(this);
        this.findViewById(R.id.back).setOnClickListener(this);
        this.findViewById(R.id.downloaded_over_music).setOnClickListener(this);
        pushSwitch = (Switch) this.findViewById(R.id.push_sw);
        teenagerSwitch = (Switch) this.findViewById(R.id.teenager_sw);
        pushStatusText = (TextView) this.findViewById(R.id.opne_close_push);
        teenagerStatusText = (TextView) this.findViewById(R.id.opne_close_teenager);
        teenagerLayout = findViewById(R.id.teenager_ll);
        // The teenager row is shown only when the loaded config's isOpenDJ flag is set; the switch
        // and its listeners are set up either way.
        if (ConfigManager.getInstance().loadPangrowthConfig().isOpenDJ()) {
            teenagerLayout.setVisibility(View.VISIBLE);
        } else {
            teenagerLayout.setVisibility(View.GONE);
        }

        if (this.padLabelEnabled) {
            this.padLabelSwitch.setChecked(true);
            this.padLabelText.setText(R.string.show_label);
        } else {
            this.padLabelSwitch.setChecked(false);
            this.padLabelText.setText(R.string.hide_label);
        }

        if (this.recordingReady) {
            this.recordingReadySwitch.setChecked(true);
            this.recordingReadyText.setText(R.string.open_settings);
        } else {
            this.recordingReadySwitch.setChecked(false);
            this.recordingReadyText.setText(R.string.close_settings);
        }
        if (PushManager.isPushEnabled()){
            this.pushSwitch.setChecked(true);
            this.pushStatusText.setText(getString(R.string.push_label,getString(R.string.open_settings)));
        }else {
            this.pushSwitch.setChecked(false);
            this.pushStatusText.setText(getString(R.string.push_label,getString(R.string.close_settings)));
        }

        if (settingsPrefs.getBoolean(TEENAGER_KEY, false)){
            this.teenagerSwitch.setChecked(true);
            this.teenagerStatusText.setText(getString(R.string.teenager_label,getString(R.string.open_settings)));
        }else {
            this.teenagerSwitch.setChecked(false);
            this.teenagerStatusText.setText(getString(R.string.teenager_label,getString(R.string.close_settings)));
        }

        // Hides the whole push row, independent of the push state restored above.
        if (MyApp.isPushHidden()) {
            findViewById(R.id.push_ll).setVisibility(View.GONE);
        }


        this.logoutText = (TextView) this.findViewById(R.id.out_tv);
        this.findViewById(R.id.out_tv).setOnClickListener(this);
        // With no user, the logout and user-security rows are hidden, while the out_tv click
        // listener is still attached.
        if (this.currentUser == null) {
            this.logoutText.setVisibility(View.GONE);
            this.findViewById(R.id.user_security).setVisibility(View.GONE);
        }
    }

    private void onTeenagerSwitchClick(View view) {
        showPasswordDialog(teenagerSwitch);
    }

    /**
     * Decides whether a teenager toggle needs a password and, if so, shows the dialog. Example:
     * the switch is off, no password is stored, and the user taps it; the click turns it on, the
     * revert turns it off, isUp is true, so a two-field set-password dialog opens. If the switch
     * is on, after the revert it is still checked, so the dialog asks for the password with the
     * second field hidden. If it is off and a password is stored, the revert is undone and no
     * dialog appears.
     */
    private void showPasswordDialog(Switch toggleButton) {
        // 撤销点击造成的切换，由密码校验决定最终状态
        toggleButton.setChecked(!toggleButton.isChecked());

        String teenagerPassword = settingsPrefs.getString(TEENAGER_PASSWORD_KEY, "");
        // isUp is true when no password has been stored yet.
        boolean isUp = teenagerPassword.isEmpty();
        // 已设置过密码时，开启无需验证
        if (!toggleButton.isChecked() && !isUp) {
            toggleButton.setChecked(!toggleButton.isChecked());
            return;
        }
        // 设置对话框布局
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_set_password, null);
        EditText passwordInput = dialogView.findViewById(R.id.passwordInput);
        EditText passwordReInput = dialogView.findViewById(R.id.passwordReInput);
        Button confirmButton = dialogView.findViewById(R.id.confirmButton);
        Button cancelButton = dialogView.findViewById(R.id.cancelButton);
        // Checked here means the original state was on and the user is turning it off, so the
        // dialog asks for one entry instead of a new password twice.
        if (toggleButton.isChecked()) {
            ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.input_password);
            passwordReInput.setVisibility(View.GONE);
        }
        // 创建 Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // Cancel, back or an outside tap dismisses the dialog without touching the switch, which
        // already shows its original state after the revert.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();

        // 设置背景透明
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        // 设置按钮点击事件
        confirmButton.setOnClickListener(v -> {
            // The dialog stays open on any validation failure; handlePasswordConfirm dismisses it
            // only on success.
            handlePasswordConfirm(passwordInput, passwordReInput, teenagerPassword, dialog, toggleButton, v);
        });

        cancelButton.setOnClickListener(v -> {
            dismissDialog(dialog, v);
        });

        // 显示 Dialog
        dialog.show();
    }

    /**
     * Checks the dialog input in this order. Empty input is rejected first. Then, only while the
     * second field is visible, both entries must match; for example, "1234" and "1243" is
     * rejected. With no stored password the input is saved; otherwise it must equal the stored
     * one. Each successful path dismisses the dialog and flips the switch, whose checked-change
     * listener then writes TEENAGER_KEY.
     */
    private void handlePasswordConfirm(EditText passwordInput, EditText passwordReInput, String teenagerPassword, AlertDialog dialog, Switch toggleButton, View v) {
        String password = passwordInput.getText().toString();
        String passwordReInputContent = passwordReInput.getText().toString();
        if (!password.isEmpty()) {
            if (passwordReInput.getVisibility() != View.GONE && !TextUtils.equals(password, passwordReInputContent)) {
                Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }
            if (teenagerPassword.isEmpty()) {
                // 保存密码到 SharedPreferences
                settingsPrefs.edit().putString(TEENAGER_PASSWORD_KEY, password).apply();
                Toast.makeText(this, "设置成功！", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                toggleButton.setChecked(!toggleButton.isChecked());
            } else {
                if (TextUtils.equals(teenagerPassword, password)) {
                    dialog.dismiss();
                    toggleButton.setChecked(!toggleButton.isChecked());
                } else {
                    Toast.makeText(this, "密码错误！", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }
}
