/*
 * Shows a themed dialog built from one layout that holds a message line and a container for ad
 * views. The message setters fill in the text and reveal it. show() first displays the dialog,
 * then clears the ad container when ads are enabled.
 */
package com.lordavia.electrodrumpad.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.utils.IntegralUtils;
import com.lordavia.minionsaudioengine.TaskCallback;

/**
 * 带广告区域的进度对话框
 */
public class AdProgressDialog extends Dialog implements TaskCallback {
    private LinearLayout adsContainer;
    private TextView messageView;
    /**
     * Read only in show(), so it must be set before show() is called to affect that showing.
     */
    private boolean showAds = true;

    public AdProgressDialog(Context context) {
        this(context, R.style.default_dialog);
    }


    /**
     * The layout and view lookups happen here, so the message setters may be called before show().
     */
    public AdProgressDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.ad_progress_layout);
        messageView = (TextView) findViewById(R.id.message);
        adsContainer=(LinearLayout)findViewById(R.id.lvAds);
        adsContainer= (LinearLayout) findViewById(R.id.lvAds);
    }

    public void setMessageResource(@StringRes int id) {
        messageView.setText(id);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    @Override
    public void show() {
        super.show();
        if (!showAds)return;
        // Runs on every show when ads are enabled, so ad views left from an earlier showing are
        // dropped each time.
        adsContainer.removeAllViews();
        if (IntegralUtils.getVipStatus() == IntegralUtils.VipStatus.VIP_VALID) {

        }
    }


    @Override
    public void onProgress(int progress) {

    }

    public void setProgress(int progress) {

    }

    @Override
    public void onFailure(String message) {

    }

    @Override
    public void onSuccess() throws Exception {

    }
}
