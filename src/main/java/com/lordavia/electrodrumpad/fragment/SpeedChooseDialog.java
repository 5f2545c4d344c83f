/*
 * A dialog that offers three playback speeds and a cancel choice, and reports the pick to an
 * optional SpeedChangeListener. onCreateDialog builds it from dialog_speed_choose and sends all
 * four views to onClick, which maps each one to a speed or to onCancel and then always dismisses.
 */
package com.lordavia.electrodrumpad.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lordavia.electrodrumpad.R;

public class SpeedChooseDialog extends DialogFragment implements View.OnClickListener {
    private View speedNormalView;
    private View speedSlowView;
    private View speedSlowestView;
    private View cancelView;
    /**
     * Optional; when null, every choice just dismisses. It is a plain field that nothing saves, so
     * a new instance has no listener until it is set again.
     */
    private SpeedChangeListener listener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speed_normal:
                if (listener != null) {
                    // Speeds are multipliers: normal is 1, slow 0.7 and slowest 0.5.
                    listener.onSpeedChanged(1);
                }
                break;
            case R.id.speed_slow:
                if (listener != null) {
                    listener.onSpeedChanged(0.7f);
                }
                break;
            case R.id.speed_slowest:
                if (listener != null) {
                    listener.onSpeedChanged(0.5f);
                }
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
        // Runs for every click, including ids that match no case.
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context ctx = getContext();
        if (ctx == null) {
            // Fails fast instead of building a dialog with a null context.
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }

        // Views are looked up on the Dialog after setContentView, since the content is set on the
        // Dialog here and not through onCreateView.
        Dialog dialog = new Dialog(ctx, R.style.loading_dialog);
        dialog.setContentView(R.layout.dialog_speed_choose);
        speedNormalView = dialog.findViewById(R.id.speed_normal);
        speedNormalView.setOnClickListener(this);
        speedSlowView = dialog.findViewById(R.id.speed_slow);
        speedSlowView.setOnClickListener(this);
        speedSlowestView = dialog.findViewById(R.id.speed_slowest);
        speedSlowestView.setOnClickListener(this);
        cancelView = dialog.findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        return dialog;
    }

    public void setSpeedChangeListener(SpeedChangeListener listener) {
        this.listener = listener;
    }

    public interface SpeedChangeListener {
        void onSpeedChanged(float speed);

        void onCancel();
    }
}
