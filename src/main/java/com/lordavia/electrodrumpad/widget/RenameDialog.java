package com.lordavia.electrodrumpad.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.lordavia.electrodrumpad.R;

/**
 * Dialog that edits a recording's name (without its extension). OK hands the trimmed text to the
 * listener, which checks and applies it; Cancel only closes.
 */
public class RenameDialog extends Dialog implements View.OnClickListener {
    private final EditText nameEdit;
    private RenameListener renameListener;

    public RenameDialog(Activity activity, String currentName) {
        super(activity, R.style.default_dialog);
        setContentView(R.layout.dialog_rename);
        nameEdit = (EditText) findViewById(R.id.rename_edit);
        nameEdit.setText(currentName);
        // The cursor starts at the end, so typing appends to the current name.
        nameEdit.setSelection(nameEdit.getText().length());
        findViewById(R.id.rename_ok).setOnClickListener(this);
        findViewById(R.id.rename_cancel).setOnClickListener(this);
    }

    public void setRenameListener(RenameListener renameListener) {
        this.renameListener = renameListener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.rename_ok && renameListener != null) {
            renameListener.onRename(nameEdit.getText().toString().trim());
        }
    }

    /**
     * Receives the new name, which may be empty.
     */
    public interface RenameListener {
        void onRename(String newName);
    }
}
