/*
 * Turns a delete request from the audio detail dialog into a delete by RecordActivity, with
 * DeleteResultListener told the outcome; under any other activity the request does nothing.
 */
package com.lordavia.electrodrumpad.adapter;

import android.net.Uri;

import com.lordavia.electrodrumpad.activitys.RecordActivity;
import com.lordavia.electrodrumpad.widget.AudioDetailDialog;

final class DeleteListenerImpl implements AudioDetailDialog.OnAudioActionListener {
    final AudioItemClickListener clickListener;

    DeleteListenerImpl(AudioItemClickListener clickListener) {

        this.clickListener = clickListener;
    }

    @Override
    public void onAudioDeleted(Uri uri) {
        if (clickListener.adapter.activity instanceof RecordActivity) {
            ((RecordActivity) clickListener.adapter.activity).deleteWithCallback(uri, new DeleteResultListener(this));
        }
    }

    /**
     * Left empty; no row changes here.
     */
    @Override
    public void onRingtoneSet() {

    }
}
