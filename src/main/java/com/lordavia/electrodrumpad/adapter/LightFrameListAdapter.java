/*
 * Shows a list of light frames, each a list of MusicEvent, and lets the user select, duplicate and
 * delete them. One index is selected at a time, and only that row shows its add and delete
 * buttons. Selection changes go through selectItem, which redraws the list and hands the chosen
 * frame's events to the FrameListener. Duplicate and delete edit the frames list in place and
 * report the affected index to the listener. The list passed to setFrames is kept rather than
 * copied, so these edits also change the caller's list.
 */
package com.lordavia.electrodrumpad.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.music.MusicEvent;
import com.lordavia.electrodrumpad.view.LightFrameView;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class LightFrameListAdapter extends RecyclerView.Adapter<LightFrameListAdapter.ViewHolder> {

    private Context context;

    private List<List<MusicEvent>> frames = new ArrayList<>();

    /**
     * Starts at 0, so the first frame is selected once frames are set; setFrames leaves it
     * unchanged.
     */
    private int selectedIndex = 0;

    private FrameListener listener;
    /**
     * Blocks opening a second delete dialog while one is showing; it is set back to true when that
     * dialog is dismissed.
     */
    boolean canDelete = true;

    public LightFrameListAdapter(Context context, FrameListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Redraws just the selected row instead of the whole list.
     */
    public void notifySelectedChanged() {
        notifyItemChanged(selectedIndex);
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        List<MusicEvent> frame = frames.get(position);
        holder.lightFrameView.setLightFrame(frame);
        if (selectedIndex == position) {
            holder.lightView.setSelected(true);
            holder.addView.setVisibility(View.VISIBLE);
            // Delete is hidden when the selected frame is the only one, so this button cannot
            // bring the list down to zero frames.
            if (position == 0 && frames.size() == 1) {
                holder.deleteView.setVisibility(View.GONE);
            } else {
                holder.deleteView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.lightView.setSelected(false);
            holder.addView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
        }
        // The index label is zero-based, matching the adapter position.
        holder.frameIndexText.setText(String.valueOf(position));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(holder.getAdapterPosition());
            }
        });
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                if (selectedIndex < 0) {
                    return;
                }
                // Inserts a copy of the frame's event list at the same index, pushing the original
                // one place down. For example, with frames [A, B, C] and add tapped on B at 1, the
                // list becomes [A, B', B, C]; selectItem(2) then selects the original B, and the
                // listener is told index 2.
                frames.add(selectedIndex, new ArrayList<MusicEvent>(frames.get(selectedIndex)));

                selectItem(selectedIndex + 1);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFrameDuplicated(selectedIndex);
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canDelete) {
                    return;
                }
                canDelete = false;
                final Dialog dialog = new ConfirmDialog(context, context.getResources().getString(R.string.is_del), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onYes() {
                        if (frames.size() == 0) {
                            return;
                        }
                        // Removes the row this dialog was opened for, then moves the selection one
                        // step back, or keeps index 0, which now holds the next frame.
                        frames.remove(position);
                        if (listener != null) {
                            listener.onFrameRemoved(position);
                        }
                        if (selectedIndex > 0) {
                            selectItem(selectedIndex - 1);
                        } else {
                            selectItem(selectedIndex);
                        }
                    }

                    @Override
                    public void onNo() {
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        canDelete = true;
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
        View view = LayoutInflater.from(context).inflate(R.layout.layout_light_frame_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The position must be within frames, because the frame is read before anything else; unlike
     * setSelectedIndex, this also notifies the listener.
     */
    public void selectItem(int position) {
        selectedIndex = position;
        List<MusicEvent> keyEvents = frames.get(position);
        notifyDataSetChanged();

        if (listener != null) {
            listener.onFrameSelected(keyEvents);
        }
    }

    /**
     * Changes only the highlight; the listener is not told.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setFrames(List<List<MusicEvent>> frames) {
        this.frames = frames;
        notifyDataSetChanged();
    }

    public interface FrameListener {
        void onFrameSelected(List<MusicEvent> keyEvents);

        void onFrameDuplicated(int index);

        void onFrameRemoved(int index);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private View deleteView;
        private View addView;
        private View lightView;
        private TextView frameIndexText;
        private LightFrameView lightFrameView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            lightView = itemView.findViewById(R.id.lightView);
            deleteView = itemView.findViewById(R.id.delete);
            addView = itemView.findViewById(R.id.add);
            lightFrameView = (LightFrameView) itemView.findViewById(R.id.frameView);
            frameIndexText = (TextView) itemView.findViewById(R.id.frame_index);
        }
    }
}
