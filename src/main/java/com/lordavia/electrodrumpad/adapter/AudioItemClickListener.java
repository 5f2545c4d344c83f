/*
 * Handles a tap on one audio row by opening AudioDetailDialog for that recording, with delete and
 * rename listeners that reach back through this object to the adapter, the Audio and the row's
 * holder.
 */
package com.lordavia.electrodrumpad.adapter;

import android.view.View;

import com.lordavia.electrodrumpad.widget.AudioDetailDialog;
import com.lordavia.minionscore.utils.entity.Audio;

final class AudioItemClickListener implements View.OnClickListener {
    final AudioListAdapter adapter;
    final Audio audio;
    /**
     * Kept so a delete result can read the row's position when it comes back, not when the row was
     * tapped.
     */
    final AudioListAdapter.AudioViewHolder holder;

    AudioItemClickListener(AudioListAdapter adapter, Audio audio, AudioListAdapter.AudioViewHolder holder) {
        this.adapter = adapter;
        this.audio = audio;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        AudioDetailDialog audioDetailDialog = new AudioDetailDialog(adapter.activity, 2, audio.getArtist(), audio, new DeleteListenerImpl(this));
        audioDetailDialog.setRenameListener(new RenameListenerImpl(this));
        audioDetailDialog.show();
    }
}
