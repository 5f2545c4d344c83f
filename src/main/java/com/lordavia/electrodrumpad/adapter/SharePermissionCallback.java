/*
 * Receives the permission result of the request made by ShareClickListener. When either storage
 * permission appears in the result list, it closes that popup and opens the packet editor for the
 * row's packet.
 */
package com.lordavia.electrodrumpad.adapter;

import android.Manifest;
import android.content.Intent;

import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.electrodrumpad.activitys.CreateSoundPacksActivity;
import com.lordavia.electrodrumpad.engine.SoundPacketEditor;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;

import java.util.List;

class SharePermissionCallback implements AdBaseActivity.PermissionListener {
    final ShareClickListener shareListener;

    SharePermissionCallback(ShareClickListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void onPermissionResult(int requestCode, List<String> resultList,
                                   List<String> list1, boolean isResolvedAsSettings) {
        // Either permission is enough, matching the single one ShareClickListener asked for on the
        // running API level; any other result leaves the popup open and does nothing.
        if (resultList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || resultList.contains(Manifest.permission.READ_MEDIA_AUDIO)) {
            shareListener.popup.dismiss();
            // The packet is fetched by the holder's position when the result arrives, not when the
            // menu was tapped, and is sent with the EDIT_ME mode code.
            SoundPacketBase sound = (SoundPacketBase) shareListener.listener.adapter.getItem(shareListener.listener.holder.getAdapterPosition());
            shareListener.listener.adapter.activity.startActivity(new Intent(shareListener.listener.adapter.activity, CreateSoundPacksActivity.class).putExtra("EXTRA_EDIT_SOUNDPACKS", sound).putExtra("EXTRA_CONTAIN", SoundPacketEditor.EditMode.EDIT_ME.getCode()));
        }
    }
}
