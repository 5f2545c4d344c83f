/*
 * Lets a logged-in user delete their account behind a two-step confirmation, then closes the
 * screen. A click on the delete entry opens a ConfirmDialog, and its yes opens a warning
 * AlertDialog. That dialog's confirming button calls deleteAccount, which shows a blocking
 * progress dialog and subscribes to the repository's destroyAccount stream. A zero result code
 * logs the user out locally, every emitted result sends a "hint login out" broadcast, and the
 * activity finishes only when the stream completes.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.widget.AdProgressDialog;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 隐私安全
 */
public class UserSecurityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on the first delete attempt and reused by later ones; onDestroy dismisses it only if
     * it was ever created.
     */
    private AdProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_security);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The request goes on, so an account deleted on the server is still logged out here;
        // only the dialog, which would outlive its window, is closed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 初始化
     */
    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        View deleteAccount = findViewById(R.id.delete_account);
        deleteAccount.setOnClickListener(this);
        // The delete entry is hidden when no user is stored at creation time, so deleteAccount can
        // only be reached by a user who was logged in when the screen opened.
        if (UserRepository.getInstance().getUser() == null) {
            deleteAccount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.delete_account:
                // Two confirmations guard deletion: this dialog's yes only opens the warning
                // below, and a tap outside dismisses it without any action.
                Dialog dialog = new ConfirmDialog(this, getResources().getString(R.string.is_write_off), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onYes() {
                        new android.app.AlertDialog.Builder(UserSecurityActivity.this)
                                .setTitle(Html.fromHtml("<font color=\"#E62121\">" + getString(R.string.warning) + "</font>"))
                                .setMessage(getString(R.string.warning_write_off))
                                .setIcon(R.drawable.warning)
                                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setNegativeButton(Html.fromHtml("<font color=\"#696868\">" + getString(R.string.ok) + "</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteAccount();
                                    }
                                })
                                .create().show();
                    }

                    @Override
                    public void onNo() {

                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
        }
    }

    private void deleteAccount() {
        if (progressDialog == null) {
            progressDialog = new AdProgressDialog(this);
            // Back and outside taps cannot close the dialog, so it stays up until onNext or
            // onError dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessageResource(R.string.deleteing_account);
        }
        progressDialog.show();
        UserRepository.getInstance().destroyAccount()
                .subscribe(new Observer<ResponseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseResult<String> responseResult) {
                        // Code 0 counts as deleted, and local login state is cleared before the
                        // success message; any other code only gets the failure message, and the
                        // stored user stays logged in.
                        if (responseResult.getCode() == 0) {
                            UserRepository.getInstance().logout(UserSecurityActivity.this);
                            i.a(UserSecurityActivity.this, R.string.write_off_yes);
                        } else {
                            i.a(UserSecurityActivity.this, R.string.write_off_no);
                        }
                        progressDialog.dismiss();
                        // The broadcast is sent for both result codes, right after the progress
                        // dialog closes.
                        sendBroadcast(new Intent().setAction("hint login out"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        i.a(UserSecurityActivity.this, R.string.write_off_no);
                    }

                    @Override
                    public void onComplete() {
                        // Closes the screen once the stream completes, which comes after the
                        // result has been handled in onNext, whatever its code.
                        finish();
                    }
                });
    }
}
