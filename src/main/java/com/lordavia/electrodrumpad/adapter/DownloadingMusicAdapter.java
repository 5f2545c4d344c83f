/*
 * Lists downloaded sound packets on top of BaseAdRecyclerViewAdapter, with ad rows handled by the
 * base class. Each packet row shows an icon, difficulty, a corner label, name, artist and size in
 * MB. In select mode each row slides sideways to reveal a selector. Each item keeps its own
 * selected flag, the selector view mirrors it, and allSelected is recomputed and reported to
 * OnSelectionChangedListener whenever the selection changes. A row click goes to
 * DeleteClickListener, which either toggles the row or asks to delete it. DeleteClickListener and
 * DeleteConfirmListener use the package-private selectMode, progressDialog and context fields.
 */
package com.lordavia.electrodrumpad.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordavia.electrodrumpad.AppConfig;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.widget.AdProgressDialog;
import com.lordavia.electrodrumpad.widget.DifficultView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * @description: 曲包列表适配器
 */
public class DownloadingMusicAdapter extends BaseAdRecyclerViewAdapter<DownloadingMusicAdapter.DownloadingItem> {
    /**
     * View type for packet rows; any other type is created by the base class.
     */
    private final static int VIEW_TYPE_MUSIC = 3;
    /**
     * Package-private so DeleteClickListener can choose between toggling and deleting on a row
     * click.
     */
    boolean selectMode;
    /**
     * Created lazily by DeleteConfirmListener and kept here so later deletions reuse it.
     */
    AdProgressDialog progressDialog;
    private final OnSelectionChangedListener selectionListener;
    Context context;
    /**
     * Set by toggleSelectAll and recomputed by updateAllSelected, so it reflects the last of those
     * calls.
     */
    private boolean allSelected = false;

    /**
     * One downloaded packet, its size in bytes (shown in MB) and its selection flag. The flag
     * outlives view recycling because each bind copies it to the selector.
     */
    public static class DownloadingItem{
        private long size;
        private SoundPacketBase packet;
        private boolean selected = false;

        public long getSize() {
            return size;
        }

        public SoundPacketBase getPacket() {
            return packet;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setPacket(SoundPacketBase packet) {
            this.packet = packet;
        }
    }


    static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView fileNameView;
        LinearLayout difficultLayout;
        TextView artistView;
        ImageView iconView;
        TextView cornerView;
        DifficultView difficultView;
        TextView fileSizeView;
        ImageView selectView;
        RelativeLayout rootLayout;

        View itemView;

        ItemViewHolder(View itemView) {
            super(itemView);
            fileNameView = itemView.findViewById(R.id.fileName);
            difficultLayout = itemView.findViewById(R.id.difficult_ll);
            artistView = itemView.findViewById(R.id.artist);
            iconView = itemView.findViewById(R.id.icon);
            cornerView = itemView.findViewById(R.id.corner);
            difficultView = itemView.findViewById(R.id.difficult);
            fileSizeView = itemView.findViewById(R.id.file_size);
            selectView = itemView.findViewById(R.id.select);
            rootLayout = itemView.findViewById(R.id.rl_view);
            this.itemView = itemView;
        }
    }

    public DownloadingMusicAdapter(Context context, OnSelectionChangedListener listener) {
        super(context, null, false);
        this.context = context;
        this.selectionListener = listener;
    }

    /**
     * 选择/取消选择所有项
     */
    public void toggleSelectAll() {
        // Raw cast: the base adapter's items are treated as DownloadingItem here.
        List<DownloadingItem> lists = (List) getItems();// 获取所有数据
        if (lists != null) {
            for (DownloadingItem item : lists) {
                // Every item is set to the opposite of the current aggregate. For example, with 2
                // of 3 selected allSelected is false, so all 3 become selected.
                if (allSelected) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                }
            }
            // Flipped after the loop, so the listener receives the new state. Nothing happens when
            // getItems() returns null.
            allSelected = !allSelected;
            notifyDataSetChanged();
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(allSelected); // 通知全选状态变化
            }
        }
    }

    /**
     * 接口，用于通知外部全选状态的变化
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(boolean isAllSelected);
    }


    // 每次更新某个项选择状态后，检查是否所有项都被选中
    private void updateAllSelected() {
        List<DownloadingItem> items = (List) getItems();
        // Starts true and drops at the first unselected item; an empty list therefore reports all
        // selected.
        allSelected = true;
        for (DownloadingItem item : items) {
            if (!item.isSelected()) {
                allSelected = false;
                break;
            }
        }
        // The listener is called on each update even when the aggregate did not change.
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(allSelected); // 通知全选状态变化
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Stores only the flag; rows show or hide their selectors the next time they are bound, for
     * example after notifyDataSetChanged.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * The new state comes from the selector view, not the item; onBindViewHolder keeps the two
     * equal.
     */
    final void toggleItemSelected(ItemViewHolder holder, DownloadingItem packet) {
        boolean isSelected = !holder.selectView.isSelected();
        holder.selectView.setSelected(isSelected);
        packet.setSelected(isSelected);
        updateAllSelected();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions whose item is null use the base class's view type.
        if (getItem(position) != null) {
            return VIEW_TYPE_MUSIC;
        }
        return super.getItemViewType(position);
    }


    @Override
    protected int getAdLayoutRes() {
        // The Xiaomi channel uses its own ad layout.
        if (MyApp.isXiaomiChannel())
            return R.layout.express_xiaomi_ad_view_item;
        return R.layout.express_ad_view_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_MUSIC:
                return new ItemViewHolder(inflater.inflate(R.layout.downloading_music_item, parent, false));
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_MUSIC) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Reads the item at the holder's adapter position; the position parameter is the one
            // handed to DeleteClickListener below.
            DownloadingItem item = getItem(holder.getAdapterPosition());

            String url = "";
            // Asset icon URLs are passed as-is, overwriting the thumbnail URL just built; other
            // URLs go through AppConfig.buildThumbnailUrl.
            if (!TextUtils.isEmpty(item.getPacket().getIcon_url())) {
                url = AppConfig.buildThumbnailUrl(item.getPacket().getIcon_url());
                if (item.getPacket().getIcon_url().startsWith("file:///android_asset/")) {
                    url = item.getPacket().getIcon_url();
                }
            }
            Glide.with(context).load(url).placeholder(R.drawable.img_default).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.img_default).into(itemHolder.iconView);

            // A zero-duration animator sets translationX at once: to the all_music dimension in
            // select mode and back to 0 otherwise. The reset matters because recycled views may
            // still be shifted.
            if (selectMode) {
                itemHolder.selectView.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(itemHolder.rootLayout, "translationX", 0, context.getResources().getDimensionPixelSize(R.dimen.all_music));
                animator.setDuration(0);
                animator.start();
            } else {
                itemHolder.selectView.setVisibility(View.GONE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(itemHolder.rootLayout, "translationX", 0, 0);
                animator.setDuration(0);
                animator.start();
            }

            itemHolder.difficultView.setDifficult(item.getPacket().getDiffculty());
            // Only SoundPacketBean packets get a price label: get_type 0 shows the free label.
            // get_type 2 shows the integral cost when getCurrentGetType() is 0 and the purchased
            // text otherwise. Other types hide it, and packets of any other class get the lead
            // label.
            if (item.getPacket() instanceof SoundPacketBean) {
                if (item.getPacket().getGet_type() == 0) {
                    itemHolder.cornerView.setVisibility(View.VISIBLE);
                    itemHolder.cornerView.setText(R.string.free);
                    itemHolder.cornerView.setTextColor(context.getResources().getColor(R.color.text_color_black));
                    itemHolder.cornerView.setBackgroundResource(R.drawable.corner_bg_free);
                } else if (item.getPacket().getGet_type() == 2) {
                    itemHolder.cornerView.setVisibility(View.VISIBLE);
                    if (((SoundPacketBean) item.getPacket()).getCurrentGetType() == 0) {
                        itemHolder.cornerView.setText(context.getString(R.string.integral_cost, ((SoundPacketBean) item.getPacket()).getConsume()));
                        itemHolder.cornerView.setBackgroundResource(R.drawable.corner_bg_integral);
                    } else {
                        itemHolder.cornerView.setText(context.getString(R.string.mall_purchased));
                        itemHolder.cornerView.setBackgroundResource(R.drawable.corner_bg_integral);
                    }
                    itemHolder.cornerView.setTextColor(context.getResources().getColor(R.color.text_color_normal));

                } else {
                    itemHolder.cornerView.setVisibility(View.GONE);
                }
            } else {
                itemHolder.cornerView.setVisibility(View.VISIBLE);
                itemHolder.cornerView.setText(R.string.lead_sounds_list);
                itemHolder.cornerView.setTextColor(context.getResources().getColor(R.color.text_color_normal));
                itemHolder.cornerView.setBackgroundResource(R.drawable.corner_bg_lead);
            }
            // Captures this bind's holder and item, so tapping the selector toggles this row.
            itemHolder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleItemSelected(itemHolder, item);
                }
            });

            itemHolder.fileNameView.setText(item.getPacket().getPacket_name());
            itemHolder.artistView.setText(item.getPacket().getArtist());
            // Bytes divided by 1024*1024 as a float; "#.##" keeps at most two decimals and drops
            // trailing zeros, e.g. 5,767,168 bytes gives "5.5MB".
            String size = new DecimalFormat("#.##").format(item.getSize() / (float) (1024 * 1024)) + "MB";
            itemHolder.fileSizeView.setText(size);

            // The bind-time position is what DeleteConfirmListener later removes.
            itemHolder.itemView.setOnClickListener(new DeleteClickListener(this, itemHolder, item, position));

            // Restores the selector from the item, since a recycled view may carry another row's
            // state.
            if (item.isSelected()) {
                itemHolder.selectView.setSelected(true);
            } else {
                itemHolder.selectView.setSelected(false);
            }
        }
        // Called for every holder, packet rows included, after the row is filled.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void setData(List<DownloadingItem> items) {
        super.setData(items);
        // Recomputes the aggregate for the new items and reports it to the listener.
        updateAllSelected(); // 初次设置时更新状态
    }
}
