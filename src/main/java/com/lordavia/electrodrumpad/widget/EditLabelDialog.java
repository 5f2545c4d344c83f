/*
 * Dialog fragment for typing a pad label. newInstance stores the listener and the starting label
 * in fields. onViewCreated fills the text field and wires both buttons to one click handler, which
 * reports the result on OK before closing.
 */
package com.lordavia.electrodrumpad.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lordavia.electrodrumpad.R;

/**
 * Edits the label shown on a pad. OK reports the trimmed text, or null when it is empty (no
 * label); Cancel closes without reporting.
 */
public class EditLabelDialog extends DialogFragment implements View.OnClickListener {
    private OnLabelSetListener listener;
    private String label;
    private EditText labelEdit;

    public interface OnLabelSetListener {
        void onLabelSet(String label);
    }

    public static EditLabelDialog newInstance(OnLabelSetListener listener, String label) {
        EditLabelDialog dialog = new EditLabelDialog();
        dialog.listener = listener;
        dialog.label = label;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_edit_label, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        labelEdit = view.findViewById(R.id.label_edit);
        // A null label leaves the field empty; otherwise the cursor goes after the last character.
        if (label != null) {
            labelEdit.setText(label);
            labelEdit.setSelection(label.length());
        }
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel, or OK with no listener, only closes. For example, "  Kick " is reported as
        // "Kick", while "   " trims to empty and is reported as null.
        if (v.getId() == R.id.ok && listener != null) {
            String text = labelEdit.getText().toString().trim();
            listener.onLabelSet(TextUtils.isEmpty(text) ? null : text);
        }
        // The dialog closes only after the listener has run.
        dismiss();
    }
}
