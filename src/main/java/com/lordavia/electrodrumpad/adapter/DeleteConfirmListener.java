/*
 * Runs the deletion that DeleteClickListener asks for once the user confirms it. The path depends
 * on which DeleteClickListener constructor built the click listener. For a downloading row, it
 * shows a wait dialog, deletes the packet's folder, clears the cached resources for the packet URL
 * and removes the row. It then refreshes the list and shows an empty state if no rows are left.
 * For a pack row's more menu, it deletes or resets the packet's files and record and sends a
 * refresh broadcast.
 */
package com.lordavia.electrodrumpad.adapter;

import android.text.TextUtils;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.DownloadingMusicActivity;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.service.PacketResCacheService;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.widget.AdProgressDialog;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;
import com.lordavia.minionscore.utils.FileUtils;

import java.io.File;

/**
 * Runs the whole deletion synchronously on the calling thread once the user confirms: a
 * downloaded packet of DownloadingMusicAdapter, or the packet of a pack row's more menu.
 */
class DeleteConfirmListener implements ConfirmDialog.ConfirmListener {

    /**
     * Holds the clicked row's state; a non-null listener field in it selects the pack-row path in
     * onYes.
     */
    final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onYes() {
        // The more-menu constructor leaves adapter, item and position unset, so this early return
        // is what keeps the downloading-row steps below from reading them.
        if (clickListener.listener != null) {
            deleteListedPacket();
            return;
        }
        // Created on first use and stored on the adapter, so later deletions reuse it; it cannot
        // be cancelled, so the wait message stays until the dismiss below.
        if (null == clickListener.adapter.progressDialog) {
            clickListener.adapter.progressDialog = new AdProgressDialog(clickListener.adapter.context);
            clickListener.adapter.progressDialog.setCancelable(false);
            clickListener.adapter.progressDialog.setCanceledOnTouchOutside(false);
            clickListener.adapter.progressDialog.setMessageResource(R.string.await);
        }
        clickListener.adapter.progressDialog.show();
        // The parent of the resolved packet directory is deleted, so everything under that parent
        // goes, not just the packet directory.
        File file = CacheDirs.resolvePacketDir(clickListener.item.getPacket(), false).getParentFile();
        FileUtils.delete(file);
        // Cached resources are keyed by the packet's URL, so this entry is dropped along with the
        // files.
        PacketResCacheService.getInstance().removeDiskCache(clickListener.item.getPacket().getPacket_url());
        // This position was captured when the row was bound, not read again at confirm time.
        clickListener.adapter.remove(clickListener.position);
        // Reaching zero casts the adapter's context to DownloadingMusicActivity, so the adapter
        // must be built with that activity when deletions can empty the list.
        if (clickListener.adapter.getItemCount() <= 0) {
            ((DownloadingMusicActivity) clickListener.adapter.context).showNoFile();
        }
        clickListener.adapter.notifyDataSetChanged();
        clickListener.adapter.progressDialog.dismiss();
        i.a(clickListener.adapter.context, R.string.del_yes);
    }

    /**
     * The pack row's packet. Expanded mode deletes the packet's files and its record. Otherwise it
     * clears the cached files and stores the base record again.
     */
    private void deleteListedPacket() {
        // The packet is looked up by the holder's current adapter position when the user confirms.
        SoundPacketBase sound = (SoundPacketBase) clickListener.listener.adapter.getItem(clickListener.listener.holder.getAdapterPosition());
        if (clickListener.listener.adapter.isExpandedMode) {
            String packetPath = CacheDirs.getPacketDir(sound).getAbsolutePath();
            if (!TextUtils.isEmpty(packetPath)) {
                // Taking "/Packet" out of the path gives the directory that holds it, and that
                // directory is deleted as a whole.
                FileUtils.delete(packetPath.replace("/Packet", ""));
            }
            if (sound != null) {
                UserRepository.getInstance().deleteSoundPacket(sound);
            }
            LocalBroadcasts.sendRefreshMySoundpacks();
        } else {
            File packetDir = CacheDirs.getPacketDir(sound);
            // Deletes the packet directory's parent and then recreates the empty packet directory,
            // so the path exists again for the reset packet.
            FileUtils.delete(packetDir.getParentFile());
            packetDir.mkdirs();
            if (sound != null) {
                UserRepository.getInstance().insertSoundPacketBase(sound);
            }
            LocalBroadcasts.sendRefreshLeadSoundpacks();
        }
    }

    /**
     * Declining does nothing; no files, records or rows change.
     */
    @Override
    public void onNo() {
    }
}
