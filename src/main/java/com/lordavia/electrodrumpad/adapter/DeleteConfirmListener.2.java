package com.lordavia.electrodrumpad.adapter;

import android.text.TextUtils;

import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;
import com.lordavia.minionscore.utils.FileUtils;

import java.io.File;

/**
 * Runs when delete is confirmed. Expanded mode deletes the packet's files and its record.
 * Otherwise it clears the cached files and stores the base record again.
 */
class DeleteConfirmListener implements ConfirmDialog.ConfirmListener {
    final DeleteClickListener deleteClickListener;

    DeleteConfirmListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onYes() {
        SoundPacketBase sound = (SoundPacketBase) deleteClickListener.listener.adapter.getItem(deleteClickListener.listener.holder.getAdapterPosition());
        if (deleteClickListener.listener.adapter.isExpandedMode) {
            String packetPath = CacheDirs.getPacketDir(sound).getAbsolutePath();
            if (!TextUtils.isEmpty(packetPath)) {
                // Removes every "/Packet" from the path before deleting, e.g. ".../abc/Packet"
                // deletes ".../abc".
                FileUtils.delete(packetPath.replace("/Packet", ""));
            }
            if (sound != null) {
                UserRepository.getInstance().deleteSoundPacket(sound);
            }
            LocalBroadcasts.sendRefreshMySoundpacksBroadcast();
        } else {
            File packetDir = CacheDirs.getPacketDir(sound);
            FileUtils.delete(packetDir.getParentFile());
            packetDir.mkdir();
            if (sound != null) {
                UserRepository.getInstance().insertSoundPacketBase(sound);
            }
            LocalBroadcasts.sendRefreshLeadSoundpacksBroadcast();
        }
    }

    @Override
    public void onNo() {
    }
}
