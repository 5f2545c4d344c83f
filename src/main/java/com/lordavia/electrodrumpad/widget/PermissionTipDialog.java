/*
 * Shows a non-cancellable dialog that explains a permission request using HTML-formatted strings.
 * OK opens this app's system details settings page and then calls onConfirm without dismissing.
 * Cancel dismisses the dialog, then calls onCancel. Back presses and outside touches do nothing,
 * so the buttons are the only way out, and the callback is optional.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.lordavia.electrodrumpad.R;

public class PermissionTipDialog extends Dialog implements View.OnClickListener{
    private Button okButton;
    private Button cancelButton;

    private PermissionTipCallback callback;
    private TextView descText;

    public PermissionTipDialog(Context context) {
        this(context,R.style.default_dialog);
    }

    public PermissionTipDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_permission_tip);

        final TextView tipText = (TextView) findViewById(R.id.tip_request_permission);
        // Only this text gets LinkMovementMethod, so links in its HTML respond to taps; the
        // description text does not.
        tipText.setText(Html.fromHtml(getContext().getString(R.string.tip_request_permission)));
        descText = (TextView) findViewById(R.id.desc_read_phone_state);
        descText.setText(Html.fromHtml(getContext().getString(R.string.desc_read_phone_state)));
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        okButton = (Button) findViewById(R.id.butOK);
        cancelButton = (Button) findViewById(R.id.butCancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the HTML-formatted default description with the given text as is.
     */
    public void setDescription(CharSequence text){
        descText.setText(text);
    }


    public void setCallback(PermissionTipCallback callback) {
        this.callback = callback;
    }

    /**
     * OK leaves the dialog showing so it is still there when the user returns from settings; a
     * caller wanting it closed must dismiss it in onConfirm.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.butOK){
            openAppSettings();
            if(this.callback!=null)
                this.callback.onConfirm();
        }else  if(view.getId() == R.id.butCancel){
            dismiss();
            if(this.callback!=null)
                this.callback.onCancel();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context is not an Activity. The
     * two version checks cover every SDK value: 9 and up use the details action with a package:
     * URI, and lower versions name the settings class directly.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(Build.VERSION.SDK_INT >= 9){
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package",getContext().getPackageName(),null));
        }else if(Build.VERSION.SDK_INT <= 8){
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",getContext().getPackageName());
        }
        getContext().startActivity(intent);
    }

    public interface PermissionTipCallback {
        void onConfirm();

        void onCancel();
    }
}
