package com.lordavia.electrodrumpad.adapter;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.DownloadingMusicActivity;
import com.lordavia.electrodrumpad.service.PacketResCacheService;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.widget.AdProgressDialog;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;
import com.lordavia.minionscore.utils.FileUtils;

import java.io.File;

/**
 * Runs the whole deletion synchronously on the calling thread once the user confirms.
 */
class DeleteConfirmListener implements ConfirmDialog.ConfirmListener {

    final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onYes() {
        // The progress dialog is created once and kept on the adapter for reuse in later
        // deletions.
        if (null == clickListener.adapter.progressDialog) {
            clickListener.adapter.progressDialog = new AdProgressDialog(clickListener.adapter.context);
            clickListener.adapter.progressDialog.setCancelable(false);
            clickListener.adapter.progressDialog.setCanceledOnTouchOutside(false);
            clickListener.adapter.progressDialog.setMessageResource(R.string.await);
        }
        clickListener.adapter.progressDialog.show();
        // Deletes the parent of the packet directory, not just the directory itself, and drops the
        // cached download for the packet URL.
        File file = CacheDirs.resolvePacketDir(clickListener.item.getPacket(), false).getParentFile();
        FileUtils.delete(file);
        PacketResCacheService.getInstance().removeDiskCache(clickListener.item.getPacket().getPacket_url());
        // Removes by the position stored when the row was bound.
        clickListener.adapter.remove(clickListener.position);
        // The adapter's context must be a DownloadingMusicActivity, or this cast throws when the
        // last item is removed.
        if (clickListener.adapter.getItemCount() <= 0) {
            ((DownloadingMusicActivity) clickListener.adapter.context).showNoFile();
        }
        clickListener.adapter.notifyDataSetChanged();
        clickListener.adapter.progressDialog.dismiss();
        i.a(clickListener.adapter.context, R.string.del_yes);
    }

    @Override
    public void onNo() {
    }
}
