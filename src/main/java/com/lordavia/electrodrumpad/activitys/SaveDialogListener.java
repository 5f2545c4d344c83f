/*
 * Carries the save dialog's answer to SoundPlayer. A confirmed name shows the progress dialog and
 * asks SoundPlayer to finish the recording, passing the name, the startStop flag and a
 * SaveResultHandler that reads this object's fields. Cancel discards the recording through
 * SoundPlayer.cancel and may reopen the practice start dialog.
 */
package com.lordavia.electrodrumpad.activitys;

import com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.widget.FileSaveDialog;

/**
 * Starts saving the recording once the save dialog confirms a name.
 */
class SaveDialogListener implements FileSaveDialog.SaveListener {
    final LightShowActivity activity;
    /**
     * Read here on cancel and by SaveResultHandler after a save, deciding whether the practice
     * start dialog returns.
     */
    final boolean showPracticeAfter;
    /**
     * SaveResultHandler treats 1 as an audio save and any other value as a video save.
     */
    final int saveType;

    SaveDialogListener(LightShowActivity activity, boolean showPracticeAfter, int saveType) {
        this.activity = activity;
        this.showPracticeAfter = showPracticeAfter;
        this.saveType = saveType;
    }

    @Override
    public void onSave(String name, boolean startStop) {
        activity.saveProgressDialog.setMessage(activity.getString(R.string.saveing));
        activity.saveProgressDialog.show();
        SoundPlayer.getInstance().onComplete(new SaveResultHandler(this), name, startStop);
    }

    @Override
    public void onCancel() {
        SoundPlayer.getInstance().cancel();
        if (showPracticeAfter) {
            activity.showPracticeStartDialog(false);
        }
    }
}
