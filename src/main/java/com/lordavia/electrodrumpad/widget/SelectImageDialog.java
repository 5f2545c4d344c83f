package com.lordavia.electrodrumpad.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.lordavia.electrodrumpad.R;

/**
 * Bottom dialog for picking where a picture comes from: the camera or the gallery. Each option
 * closes the dialog and then runs the caller's listener; Cancel only closes.
 */
public class SelectImageDialog extends Dialog {
    private final TextView cameraView;
    private final TextView galleryView;

    public SelectImageDialog(Activity activity) {
        super(activity, R.style.default_dialog);
        setContentView(R.layout.dialog_select_image);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cameraView = (TextView) findViewById(R.id.select_image_camera);
        galleryView = (TextView) findViewById(R.id.select_image_gallery);
        findViewById(R.id.select_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Sets the camera option's label and action.
     */
    public void setCameraOption(@StringRes int textRes, View.OnClickListener listener) {
        bind(cameraView, textRes, listener);
    }

    /**
     * Sets the gallery option's label and action.
     */
    public void setGalleryOption(@StringRes int textRes, View.OnClickListener listener) {
        bind(galleryView, textRes, listener);
    }

    private void bind(TextView view, @StringRes int textRes, final View.OnClickListener listener) {
        view.setText(textRes);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
