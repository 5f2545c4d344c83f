package com.lordavia.electrodrumpad.adapter;

import android.app.Dialog;
import android.view.View;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.DownloadingMusicAdapter.DownloadingItem;
import com.lordavia.electrodrumpad.adapter.DownloadingMusicAdapter.ItemViewHolder;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;

/**
 * Delete click, for two callers. On a downloading row (DownloadingMusicAdapter): in select mode it
 * toggles the row's selection; otherwise it asks for confirmation before deleting, keeping the
 * position captured at bind time. In a pack row's more menu (MoreMenuClickListener): it opens a
 * confirm dialog for the row's packet (a touch outside cancels it), shown before the popup closes.
 */
class DeleteClickListener implements View.OnClickListener {

    final ItemViewHolder itemHolder;
    final DownloadingItem item;
    final DownloadingMusicAdapter adapter;
    final int position;
    final MoreMenuClickListener listener;
    final SoundPacksAdapter.ItemPopupWindow popup;

    DeleteClickListener(DownloadingMusicAdapter adapter, ItemViewHolder itemHolder, DownloadingItem item, int pos) {
        this.adapter = adapter;
        this.itemHolder = itemHolder;
        this.item = item;
        this.position = pos;
        this.listener = null;
        this.popup = null;
    }

    DeleteClickListener(MoreMenuClickListener listener, SoundPacksAdapter.ItemPopupWindow popup) {
        this.listener = listener;
        this.popup = popup;
        this.adapter = null;
        this.itemHolder = null;
        this.item = null;
        this.position = -1;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            Dialog delCust = new ConfirmDialog(listener.adapter.activity, listener.adapter.activity.getResources().getString(R.string.is_del_music), new DeleteConfirmListener(this));
            delCust.setCanceledOnTouchOutside(true);
            delCust.show();
            popup.dismiss();
        } else if (adapter.selectMode) {
            adapter.toggleItemSelected(itemHolder, item);
        } else {
            Dialog dialog = new ConfirmDialog(adapter.context,
                    adapter.context.getResources().getString(R.string.is_del_music),
                    new DeleteConfirmListener(DeleteClickListener.this));
            // Tapping outside dismisses the dialog without deleting.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
