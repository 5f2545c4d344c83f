/*
 * Lists saved light sequences as thumbnails, keeping names, music tracks and event frames in three
 * lists that share an index, plus one selected position. Tapping a row selects it and reports the
 * mode and track to SelectionListener. In edit mode the selected row shows a delete button that,
 * after confirmation, removes the entry from all three lists, deletes the file named by its name,
 * and reports the adjusted selection. setItems, addItem, updateItem and setSelectPosition let the
 * caller replace, append, overwrite or select entries from outside.
 */
package com.lordavia.electrodrumpad.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.music.MusicEvent;
import com.lordavia.electrodrumpad.music.MusicTrack;
import com.lordavia.electrodrumpad.view.LightFrameView;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class LightListAdapter extends RecyclerView.Adapter<LightListAdapter.ViewHolder> {

    public static final int NO_POSITION = -1;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
    /**
     * Of the three modes, only MODE_EDIT changes how rows look; the mode is also handed back in
     * onItemSelected.
     */
    public static final int MODE_EDIT = 3;      //编辑模式 - 选中项显示删除按钮

    private List<List<MusicEvent>> lightFrames = new ArrayList<>();
    private List<MusicTrack> musicList = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private Context context;
    private final int mode;       //选中模式
    /**
     * Static, so it is shared by every instance: a click in one list within 100 ms of a handled
     * click in another is ignored as well.
     */
    private static long lastClickTime;  //上一次点击时间
    private int selectedPosition = NO_POSITION;  //选中位置
    private SelectionListener listener;

    public LightListAdapter(Context context,int mode,SelectionListener listener) {
        this.context = context;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count comes from lightFrames, so the three lists must always keep the same length.
        return lightFrames.size();
    }

    public void addItem(String name,MusicTrack musicTrack,List<MusicEvent> lightFrame) {
        names.add(name);
        musicList.add(musicTrack);
        lightFrames.add(lightFrame);
        notifyItemInserted(names.size() - 1);
    }

    /**
     * Call only while something is selected; at NO_POSITION this calls names.get(-1), which throws
     * IndexOutOfBoundsException.
     */
    public String getSelectedName(){
        return names.get(selectedPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        List<MusicEvent> lightFrame = lightFrames.get(pos);
        holder.frameView.setLightFrame(lightFrame);
        if (selectedPosition == position) {
            holder.lightView.setSelected(true);
            if(mode == MODE_EDIT){
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
        } else {
            holder.lightView.setSelected(false);
            holder.deleteView.setVisibility(View.GONE);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击间隔小于100毫秒时忽略
                if (System.currentTimeMillis() - lastClickTime < 100) {
                    Logger.debug("LAST_CLICK_TIME return");
                    return;
                }
                // The position is read at click time, so it accounts for rows inserted or removed
                // since binding; lastClickTime is only updated after a click that was handled.
                selectedPosition = holder.getAdapterPosition();
                Logger.debug("onClick:"+selectedPosition);
                // 位置无效时不处理
                if (selectedPosition == NO_POSITION) {
                    return;
                }
                // A full refresh is needed so the previously selected row loses its highlight and
                // delete button.
                notifyDataSetChanged();
                if(listener != null){
                    listener.onItemSelected(mode, musicList.get(selectedPosition));
                }
                lastClickTime = System.currentTimeMillis();
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new ConfirmDialog(context, context.getResources().getString(R.string.is_del), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onYes() {
                        // Deleting the selected row moves the selection to the row before it, or
                        // to -1 when it was the first; for example, deleting selected row 2
                        // selects row 1. Deleting any other row leaves the selected index
                        // unchanged.
                        if(selectedPosition == holder.getAdapterPosition()){
                            if(selectedPosition > 0){
                                selectedPosition --;
                            }else{
                                selectedPosition = -1;
                            }
                        }
                        // All three lists are trimmed at the same index before the adapter is
                        // notified; the removed name is passed to FileUtils.delete as the path of
                        // the stored file.
                        lightFrames.remove(holder.getAdapterPosition());
                        musicList.remove(holder.getAdapterPosition());
                        FileUtils.delete(names.remove(holder.getAdapterPosition()));
                        notifyDataSetChanged();
                        if(listener != null){
                            listener.onPositionChanged(selectedPosition);
                        }
                    }

                    @Override
                    public void onNo() {
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_light_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private LightFrameView frameView;
        private View lightView;
        private View deleteView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            lightView = itemView.findViewById(R.id.lightView);
            deleteView = itemView.findViewById(R.id.delete);
            frameView = itemView.findViewById(R.id.frameView);
        }
    }

    public interface SelectionListener {
        void onItemSelected(int mode, MusicTrack musicTrack);

        void onPositionChanged(int position);
    }

    /**
     * 批量替换列表内容
     */
    public void setItems(List<String> nameList, List<MusicTrack> musicTrackList, List<List<MusicEvent>> eventList) {
        // Replaces the contents of all three lists; the caller must pass lists of equal length in
        // matching order.
        names.clear();
        names.addAll(nameList);
        lightFrames.clear();
        lightFrames.addAll(eventList);
        musicList.clear();
        musicList.addAll(musicTrackList);
        notifyDataSetChanged();
    }

    /**
     * Refreshes only the affected rows: moving from 3 to 5 redraws rows 5 and 3, and clearing the
     * selection redraws only the old row.
     */
    public void setSelectPosition(int position) {
        Logger.debug("setSelectPosition:"+position);
        int oldPosition = selectedPosition;
        selectedPosition = position;
        if(position == NO_POSITION){
            notifyItemChanged(oldPosition);
        } else {
            notifyItemChanged(selectedPosition);
            if (oldPosition != selectedPosition)
                notifyItemChanged(oldPosition);
        }
    }

    /**
     * 更新与指定名称相同的项
     */
    public void updateItem(String name, MusicTrack musicTrack, List<MusicEvent> lightFrame) {
        // Only the first entry whose name matches is overwritten in all three lists and redrawn;
        // if no name matches, nothing changes.
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name)) {
                names.remove(i);
                names.add(i, name);
                musicList.remove(i);
                musicList.add(i,musicTrack);
                lightFrames.remove(i);
                lightFrames.add(i, lightFrame);
                notifyItemChanged(i);
                return;
            }
        }
    }
}
