/*
 * Builds and shows a per-row popup menu when a sound packet row's more button is tapped. It
 * inflates the menu layout and wires its two items to ShareClickListener and DeleteClickListener.
 * Both get this listener and the popup, so they can reach the adapter and the row and dismiss the
 * menu. The popup is then placed beside the anchor, and it flips above the anchor when the anchor
 * sits near the bottom of the screen.
 */
package com.lordavia.electrodrumpad.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.lordavia.electrodrumpad.R;

/**
 * Holds the adapter and the row whose more button was tapped; the share and delete listeners read
 * both back through this object.
 */
class MoreMenuClickListener implements View.OnClickListener {
    final SoundPacksAdapter adapter;
    final SoundPacksAdapter.SoundPacketViewHolder holder;

    MoreMenuClickListener(SoundPacksAdapter adapter, SoundPacksAdapter.SoundPacketViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // A fresh menu view is inflated on every tap, so each popup has its own item views and
        // listeners.
        View contentView = LayoutInflater.from(adapter.activity).inflate(R.layout.pop_my_soundpacks, null);
        View anchorView = holder.moreButton;
        // The flag is read from the adapter at tap time. Outside expanded mode the two items are
        // relabelled as share and delete, and the holder keeps references to them; in expanded
        // mode the layout's own labels stay.
        if (!adapter.isExpandedMode) {
            holder.shareButton = (TextView) contentView.findViewById(R.id.compile);
            holder.shareButton.setText(R.string.share);
            holder.deleteButton = (TextView) contentView.findViewById(R.id.del);
            holder.deleteButton.setText(R.string.item_delete);
        }


        SoundPacksAdapter.ItemPopupWindow popup = new SoundPacksAdapter.ItemPopupWindow(adapter.activity, contentView);
        contentView.findViewById(R.id.compile).setOnClickListener(new ShareClickListener(this, popup));
        contentView.findViewById(R.id.del).setOnClickListener(new DeleteClickListener(this, popup));

        // getLocationOnScreen fills x and then y of the anchor's top-left corner; only y is used.
        // Screen height stays 0 if no window manager is returned, which makes the space check
        // below pick the upward placement.
        int[] arrayOfInt = new int[2];
        anchorView.getLocationOnScreen(arrayOfInt);
        int point = arrayOfInt[1];
        int screenHeight = 0;
        WindowManager mWManager = (WindowManager) adapter.activity.getSystemService(Context.WINDOW_SERVICE);
        if (mWManager != null) {
            screenHeight = mWManager.getDefaultDisplay().getHeight();
        }

        // showAsDropDown positions relative to the anchor's bottom-left corner, so minus the
        // anchor height moves the reference to its top edge and minus its width moves the popup
        // left of the anchor.
        float yOffset = -anchorView.getHeight();
        int xOffset = -anchorView.getWidth();

        // Example: screen 1920 px, anchor top at 1700, popup 300 px gives 220 < 360, so the popup
        // is drawn above with y offset -anchorHeight - 300 and the top background; with the anchor
        // top at 1000 the 920 px left are enough, so it drops with a -40 y offset and the plain
        // background.
        int popupHeight = adapter.activity.getResources().getDimensionPixelOffset(R.dimen.popup_win_height);
        // Show the popup above the anchor when there is not enough room below it
        if (screenHeight - point < popupHeight + 60) {
            popup.setBackgroundDrawable(adapter.activity.getResources()
                    .getDrawable(R.drawable.my_sundpack_bgtop));
            PopupWindowCompat.showAsDropDown(popup, anchorView, xOffset,
                    (int) (yOffset) - popupHeight, Gravity.START);
        } else {
            popup.setBackgroundDrawable(adapter.activity.getResources().getDrawable(R.drawable.my_sundpack_bg));
            PopupWindowCompat.showAsDropDown(popup, anchorView, xOffset, -40,
                    Gravity.START);
        }
    }
}
