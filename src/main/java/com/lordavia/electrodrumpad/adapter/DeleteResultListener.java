/*
 * Receives the outcome of deleting one recording. On success it calls i.d with the delete_succeed
 * text for the recording's name, removes the row from the adapter, and sends the delete broadcast
 * once the list has no rows left. A failure changes nothing.
 */
package com.lordavia.electrodrumpad.adapter;

import android.net.Uri;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.RecordActivity;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;

class DeleteResultListener implements RecordActivity.DeleteCallback {
    final DeleteListenerImpl deleteListener;

    DeleteResultListener(DeleteListenerImpl deleteListener) {

        this.deleteListener = deleteListener;
    }

    @Override
    public void onDeleteSuccess(Uri uri) {
        i.d(deleteListener.clickListener.adapter.activity,
                deleteListener.clickListener.adapter.activity.getResources().getString(R.string.delete_succeed,
                        deleteListener.clickListener.audio.getArtist()), 0);
        // The position is read now because earlier removals or ad inserts may have moved the row;
        // a holder that is no longer bound gives -1, which remove ignores.
        deleteListener.clickListener.adapter.remove(deleteListener.clickListener.holder.getAdapterPosition());
        // getItemCount includes tip and ad rows, so the broadcast waits until those are gone too.
        if (deleteListener.clickListener.adapter.getItemCount() == 0) {
            LocalBroadcasts.sendDeleteAudio();
        }
    }

    @Override
    public void onDeleteFailure(Uri uri) {

    }
}
