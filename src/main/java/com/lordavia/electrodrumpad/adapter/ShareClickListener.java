/*
 * Handles the first item of a row's popup menu. In expanded mode it asks for an audio or storage
 * permission and leaves the rest to SharePermissionCallback. Otherwise it closes the menu and
 * opens the share screen for lead-type packets.
 */
package com.lordavia.electrodrumpad.adapter;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.ShareSoundPacketActivity;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;

import java.util.HashMap;
import java.util.Map;

class ShareClickListener implements View.OnClickListener {
    final MoreMenuClickListener listener;
    final SoundPacksAdapter.ItemPopupWindow popup;

    ShareClickListener(MoreMenuClickListener listener, SoundPacksAdapter.ItemPopupWindow popup) {
        this.listener = listener;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        // On API 33+ it asks for READ_MEDIA_AUDIO with an explanatory tip; older releases ask for
        // WRITE_EXTERNAL_STORAGE with a null message. Request code 20 tags the request. The popup
        // stays open here and is dismissed only by the callback.
        if (listener.adapter.isExpandedMode) {
            Map<String, String> permissionMsg = new HashMap<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionMsg.put(
                        Manifest.permission.READ_MEDIA_AUDIO,
                        listener.adapter.activity.buildTip(R.string.udc_desc_read_media_audio));
            } else {
                permissionMsg.put(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        null);
            }

            listener.adapter.activity.checkAndRequestPermission2(20, permissionMsg, new SharePermissionCallback(this), false);
        } else {
            popup.dismiss();
            // The item is looked up by the holder's current adapter position; a packet that is not
            // a SoundPacketLeadBean just closes the menu without opening anything.
            SoundPacketBase sound = (SoundPacketBase) listener.adapter.getItem(listener.holder.getAdapterPosition());
            if (sound instanceof SoundPacketLeadBean) {
                listener.adapter.activity.startActivity(new Intent(listener.adapter.activity, ShareSoundPacketActivity.class).putExtra("EXTRA_SOUND_PACKET_LEAD_BEAN", sound));
            }
        }
    }
}
