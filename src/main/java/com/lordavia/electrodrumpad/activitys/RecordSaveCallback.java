/*
 * Receives the recorder's result after SaveRequestListener starts a save, and uses that listener's
 * activity, showChooser and saveType. It dismisses the progress dialog and can re-show the record
 * chooser. For saveType 1 it passes a share-file Uri to deleteAudio. For other types it queries
 * media-store videos and opens VideoDetailActivity on the first one. A successful path ends with a
 * points request.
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

class RecordSaveCallback implements RecorderListener.ErrorListener {
    final SaveRequestListener saveRequestListener;

    RecordSaveCallback(SaveRequestListener saveRequestListener) {
        this.saveRequestListener = saveRequestListener;
    }

    @Override
    public void onError(int errorId, String path) {
        saveRequestListener.activity.progressDialog.dismiss();
        if (saveRequestListener.showChooser) {
            saveRequestListener.activity.showRecordChooser(false);
        }
        // A null path means the save produced nothing, so a failure toast is shown and no points
        // are requested.
        if (path == null) {
            i.b(saveRequestListener.activity, R.string.save_failed, Toast.LENGTH_SHORT);
        } else {
            try {
                if (saveRequestListener.saveType == 1) {
                    Uri uri = CacheDirs.getShareFileUri(new File(path));
                    // Returning early on a null Uri also skips the points request below.
                    if (uri == null) {
                        i.b(saveRequestListener.activity, R.string.save_failed, Toast.LENGTH_SHORT);
                        return;
                    }
                    EventTracker.getInstance().logEvent("record", "record_type", "录制音频");

                    saveRequestListener.activity.deleteAudio(uri);
                } else {
                    final Uri uri = CacheDirs.getShareContentUri(new File(path));
                    if (uri == null) {
                        i.b(saveRequestListener.activity, R.string.save_failed, Toast.LENGTH_SHORT);
                        return;
                    }
                    EventTracker.getInstance().logEvent("record", "record_type", "录制视频");
                    // Opens whatever entry queryVideos returns first; an empty list throws inside
                    // the try and falls into the catch below.
                    List<Video> videos = FileUtils.queryVideos(CacheDirs.getMediaStorePath(), null);
                    saveRequestListener.activity.startActivity(new Intent(saveRequestListener.activity, VideoDetailActivity.class)
                            .putExtra("VIDEODETAIL_PATH", videos.get(0).getAlbum())
                            .putExtra("VIDEODETAIL_VIDEO", (Parcelable) videos.get(0)));
                }
            } catch (Exception e) {
                Logger.error("insetToContentResolver error.", e);
                i.b(saveRequestListener.activity, R.string.save_failed, Toast.LENGTH_SHORT);
            }
            //请求积分
            IntegralUtils.requestIntegral(2, saveRequestListener.activity, new EmptyIntegralCallback(this));
        }
    }
}
