/*
 * Shows Audio recordings as rows in the ad-capable base adapter, which keeps the paging, tip rows
 * and ad rows. Rows holding an Audio get view type 2 and are created and bound here. Every other
 * row, and the paging check, is left to the base class. Tapping a row opens the detail dialog
 * through AudioItemClickListener.
 */
package com.lordavia.electrodrumpad.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.minionscore.utils.entity.Audio;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AudioListAdapter extends BaseAdRecyclerViewAdapter<Audio> {

    Activity activity;

    public AudioListAdapter(Activity activity, ViewGroup container) {
        super(activity, container);
        this.activity = activity;
        // Pages of 15 replace the base value of 12.
        pageSize = 15;
    }

    private static final int AUDIO_VIEW_TYPE = 2;

    @Override
    public int getItemViewType(int position) {
        Audio audio = getItem(position);
        // Any data item is an audio row; a null item means a tip or ad entry, whose type the base
        // class decides.
        if (audio != null) return AUDIO_VIEW_TYPE;
        return super.getItemViewType(position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == AUDIO_VIEW_TYPE) {
            AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
            Audio audio = getItem(position);
            audioViewHolder.nameView.setText(audio.getArtist());

            // new Date(long) reads getDateAdded as milliseconds since the epoch, and the pattern
            // is formatted with the device's default locale.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String createTime = df.format(new Date(audio.getDateAdded()));
            audioViewHolder.timeView.setText(activity.getResources().getString(R.string.create_time, createTime));

            // A fresh listener on each bind ties the click to the Audio this reused holder shows
            // now.
            audioViewHolder.rootView.setOnClickListener(new AudioItemClickListener(this, audio, audioViewHolder));
        }
        // Called for every view type, so binding the last audio row still pages in more items.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AUDIO_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.audio_item, parent, false);
            return new AudioViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected int getAdLayoutRes() {
        return R.layout.express_ad_view_item;
    }

    /**
     * Views from audio_item, looked up by the ids fileName, fileCreateTime and icon; the item's
     * root view takes the click.
     */
    static class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;
        TextView timeView;
        View rootView;

        AudioViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.fileName);
            timeView = (TextView) itemView.findViewById(R.id.fileCreateTime);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            rootView = itemView;
        }
    }
}
