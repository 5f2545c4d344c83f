/*
 * Menu dialog with record-video, record-audio and cancel buttons, which reports the choice to a
 * RecordListener and then dismisses itself. show4 is the only way to pass a listener. Both
 * constructors set the same dialog style, and an instance rebuilt by the framework has a null
 * listener, so its buttons only close the dialog.
 */
package com.lordavia.electrodrumpad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lordavia.electrodrumpad.R;

public class MenuRecordDialog extends DialogFragment implements View.OnClickListener {
    private RecordListener listener;

    /**
     * Used by the framework when the dialog is re-created; the listener is then null.
     */
    public MenuRecordDialog(){
        setStyle(STYLE_NORMAL, R.style.loading_dialog);
    }

    private MenuRecordDialog(RecordListener listener){
        setStyle(STYLE_NORMAL, R.style.loading_dialog);

        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.dialog_menu_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All three buttons route to onClick, which branches on the view id.
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.record_video).setOnClickListener(this);
        view.findViewById(R.id.record_audio).setOnClickListener(this);
    }

    public static void show4(FragmentManager fm, RecordListener listener) {
        new MenuRecordDialog(listener).show(fm, "MenuRecordDialog");
    }

    @Override
    public void onClick(View view) {
        // Listener calls are null-checked because a rebuilt dialog has no listener; cancel never
        // calls the listener.
        if(view.getId() == R.id.cancel){
            dismiss();
        }else if(view.getId() == R.id.record_video){
            if (listener != null) {
                listener.onRecordVideo();
            }
            dismiss();
        }else if(view.getId() == R.id.record_audio){
            if (listener != null) {
                listener.onRecordAudio();
            }
            dismiss();
        }
    }

    public interface RecordListener{
        void onRecordAudio();
        void onRecordVideo();
    }
}
