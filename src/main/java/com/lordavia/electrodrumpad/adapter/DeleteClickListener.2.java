package com.lordavia.electrodrumpad.adapter;

import android.app.Dialog;
import android.view.View;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;

/**
 * Opens a confirm dialog for the row's packet; a touch outside cancels it. The dialog is shown
 * before the popup closes.
 */
class DeleteClickListener implements View.OnClickListener {
    final MoreMenuClickListener listener;
    final SoundPacksAdapter.ItemPopupWindow popup;

    DeleteClickListener(MoreMenuClickListener listener, SoundPacksAdapter.ItemPopupWindow popup) {
        this.listener = listener;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        Dialog delCust = new ConfirmDialog(listener.adapter.activity, listener.adapter.activity.getResources().getString(R.string.is_del_music), new DeleteConfirmListener(this));
        delCust.setCanceledOnTouchOutside(true);
        delCust.show();
        popup.dismiss();
    }
}
