/*
 * Handles the FileSaveDialog outcome for a CourseActivity recording. onSave shows a progress
 * dialog and has SoundPlayer finish the recording to the path, with a RecordSaveCallback that
 * later closes the dialog. onCancel cancels the recording and, when showChooser is set, re-shows
 * the record chooser.
 */
package com.lordavia.electrodrumpad.activitys;

import com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.widget.FileSaveDialog;

class SaveRequestListener implements FileSaveDialog.SaveListener {
    final CourseActivity activity;
    final boolean showChooser;
    final int saveType;

    SaveRequestListener(CourseActivity activity, boolean showChooser, int saveType) {
        this.activity = activity;
        this.showChooser = showChooser;
        this.saveType = saveType;
    }

    @Override
    public void onSave(String path, boolean audioOnly) {
        activity.progressDialog.setMessage(activity.getString(R.string.saveing));
        activity.progressDialog.show();

        // The dialog must already be showing, because RecordSaveCallback dismisses it when the
        // recorder reports back.
        SoundPlayer.getInstance().onComplete(new RecordSaveCallback(this), path, audioOnly);
    }

    @Override
    public void onCancel() {
        SoundPlayer.getInstance().cancel();
        if (showChooser) {
            activity.showRecordChooser(false);
        }
    }
}
