/*
 * Receives SoundPlayer's report when saving a recording finishes, through the onError callback,
 * for both success and failure. It first dismisses the progress dialog and, if asked, reopens the
 * practice start dialog. A null path means the save failed. Otherwise an audio save gets a share
 * file Uri and shows the delete-audio dialog, while a video save gets a content Uri and opens
 * VideoDetailActivity for the first video found in the media store path. After that it requests
 * integral points through IntegralUtils.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.bytedance.sdk.commonsdk.biz.proguard.tracker.EventTracker;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.IntegralUtils;
import com.lordavia.minionsaudioengine.RecorderListener;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.minionscore.utils.entity.Video;

import java.io.File;
import java.util.List;

/**
 * Handles the result of saving a recording: opens the saved audio or video, or reports a failure.
 */
class SaveResultHandler implements RecorderListener.ErrorListener {
    final SaveDialogListener dialogListener;

    SaveResultHandler(SaveDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onError(int errorCode, String resultPath) {
        // The progress dialog is dismissed before any branch, so it closes on success and on
        // failure alike.
        dialogListener.activity.saveProgressDialog.dismiss();
        if (dialogListener.showPracticeAfter) {
            dialogListener.activity.showPracticeStartDialog(false);
        }
        // A null path is the only failure signal checked here; errorCode is not read.
        if (resultPath == null) {
            i.b(dialogListener.activity, R.string.save_failed, Toast.LENGTH_SHORT);
            return;
        }
        try {
            // saveType comes from SaveDialogListener; 1 selects the audio branch and every other
            // value selects video.
            if (dialogListener.saveType == 1) {
                Uri audioUri = CacheDirs.getShareFileUri(new File(resultPath));
                if (audioUri == null) {
                    i.b(dialogListener.activity, R.string.save_failed, Toast.LENGTH_SHORT);
                    return;
                }
                EventTracker.getInstance().logEvent("record", "record_type", "录制音频");
                dialogListener.activity.showDeleteAudioDialog(audioUri);
            } else {
                // The video Uri is only null-checked; the detail screen is opened from the media
                // store listing below instead.
                Uri videoUri = CacheDirs.getShareContentUri(new File(resultPath));
                if (videoUri == null) {
                    i.b(dialogListener.activity, R.string.save_failed, Toast.LENGTH_SHORT);
                    return;
                }
                EventTracker.getInstance().logEvent("record", "record_type", "录制视频");
                // The first listed video is opened. If the lookup throws, or the list is empty so
                // get(0) throws, the catch below shows save_failed.
                List<Video> videos = FileUtils.getVideos(CacheDirs.getMediaStorePath(), null);
                Intent intent = new Intent(dialogListener.activity, VideoDetailActivity.class);
                intent.putExtra("VIDEODETAIL_PATH", videos.get(0).getAlbum());
                intent.putExtra("VIDEODETAIL_VIDEO", (Parcelable) videos.get(0));
                dialogListener.activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception from either branch ends here with the same save_failed toast, and the
            // integral request below still runs.
            Logger.error("insetToContentResolver error.", e);
            i.b(dialogListener.activity, R.string.save_failed, Toast.LENGTH_SHORT);
        }

        // Reached only when the path was non-null and neither Uri lookup returned null, including
        // after a caught exception; the returned ConversionIntegrl is ignored.
        IntegralUtils.requestIntegral(2, dialogListener.activity, new EmptyConversionListener(this));
    }
}
