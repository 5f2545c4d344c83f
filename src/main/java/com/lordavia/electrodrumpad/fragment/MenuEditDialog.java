/*
 * Menu dialog with three edit actions (volume, loop and sound packet) plus cancel, which reports
 * the choice to an EditListener. Callers open it with show3, which passes the listener to the
 * private constructor. A copy rebuilt by the framework has no listener, so its action buttons only
 * close it. Every button dismisses the dialog, after calling the listener if there is one.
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

public class MenuEditDialog extends DialogFragment implements View.OnClickListener {
    private EditListener listener;
    /**
     * Used by the system when it makes the dialog again, as after a rotation; it then has no
     * listener.
     */
    public MenuEditDialog() {
        this(null);
    }

    /**
     * Created by the app only through show3. The listener is held in a field.
     */
    private MenuEditDialog(EditListener listener){
        setStyle(STYLE_NORMAL, R.style.loading_dialog);

        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.dialog_menu_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The four buttons share this object as their click listener, and onClick tells them apart
        // by view id.
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.edit_loop).setOnClickListener(this);
        view.findViewById(R.id.edit_volume).setOnClickListener(this);
        view.findViewById(R.id.edit_sound_packet).setOnClickListener(this);
    }

    public static void show3(FragmentManager fm, EditListener listener) {
        // Adds a new instance, holding the given listener, to the given FragmentManager under the
        // tag shown.
        new MenuEditDialog(listener).show(fm, "MenuRecordDialog");
    }

    @Override
    public void onClick(View view) {
        // Any other id does nothing; each action calls the listener before dismissing, so the
        // listener runs while the dialog is still shown.
        if(view.getId() == R.id.cancel){
            dismiss();
        }else if(view.getId() == R.id.edit_volume){
            if (listener != null) {
                listener.onEditVolume();
            }
            dismiss();
        }else if(view.getId() == R.id.edit_loop){
            if (listener != null) {
                listener.onEditLoop();
            }
            dismiss();
        }else if(view.getId() == R.id.edit_sound_packet){
            if (listener != null) {
                listener.onEditSoundPacket();
            }
            dismiss();
        }
    }

    public interface EditListener{
        void onEditVolume();
        void onEditSoundPacket();
        void onEditLoop();
    }
}
