/*
 * Applies a new name from the audio detail dialog to a recording. An empty name is refused with
 * file_not_empty. Otherwise the old extension is appended, the MediaStore display name and title
 * are updated through FileUtils.updateMedia, the in-memory Audio takes the new name, and
 * LocalBroadcasts.sendDeleteAudio is sent.
 */
package com.lordavia.electrodrumpad.adapter;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.widget.AudioDetailDialog;
import com.lordavia.minionscore.utils.FileUtils;

class RenameListenerImpl implements AudioDetailDialog.OnRenameListener {
    final AudioItemClickListener clickListener;

    RenameListenerImpl(AudioItemClickListener clickListener) {

        this.clickListener = clickListener;
    }

    @Override
    public void onRenamed(String newName) {
        // TextUtils.isEmpty treats null as empty as well.
        if (TextUtils.isEmpty(newName)) {
            i.b(clickListener.adapter.getContext(), R.string.file_not_empty, 0);
            return;
        }

        // Keeps everything from the last '.' of the current name, dot included. For example,
        // "take1.mp3" renamed to "beat" gives "beat.mp3". A name with no '.' keeps no extension.
        int dot = clickListener.audio.getArtist().lastIndexOf(".");
        String dateStr = dot < 0 ? "" : clickListener.audio.getArtist().substring(dot);
        String path = newName + dateStr;
        ContentValues contentValues = new ContentValues();
        //设置文件名
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, path);
        //设置标题
        contentValues.put(MediaStore.MediaColumns.TITLE, path);

        FileUtils.updateMedia(clickListener.adapter.activity, clickListener.audio.getUri(), contentValues);
        i.b(clickListener.adapter.getContext(), R.string.rename_success, 0);
        // Keeps the Audio in step with the media store; the row text changes only when the adapter
        // next binds that row.
        clickListener.audio.setArtist(path);
        LocalBroadcasts.sendDeleteAudio();
    }
}
