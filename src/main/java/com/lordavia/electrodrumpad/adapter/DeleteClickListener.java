package com.lordavia.electrodrumpad.adapter;

import android.app.Dialog;
import android.view.View;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.DownloadingMusicAdapter.DownloadingItem;
import com.lordavia.electrodrumpad.adapter.DownloadingMusicAdapter.ItemViewHolder;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;

/**
 * Row click. In select mode it toggles the row's selection; otherwise it asks for confirmation
 * before deleting. It keeps the position captured at bind time.
 */
class DeleteClickListener implements View.OnClickListener {

    final ItemViewHolder itemHolder;
    final DownloadingItem item;
    final DownloadingMusicAdapter adapter;
    final int position;

    DeleteClickListener(DownloadingMusicAdapter adapter, ItemViewHolder itemHolder, DownloadingItem item, int pos) {
        this.adapter = adapter;
        this.itemHolder = itemHolder;
        this.item = item;
        this.position = pos;
    }

    @Override
    public void onClick(View v) {
        if (adapter.selectMode) {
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
