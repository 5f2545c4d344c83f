/*
 * Lists a mix of sound packets and single audio clips in a RecyclerView and previews the clips.
 * SoundPacketBase items bind as packet rows with a Glide-loaded icon, and all other items bind as
 * SelectAudio rows with a name and formatted duration. Tapping an audio row stops any running
 * preview, marks that row as selected and plays it from a file path or content Uri through one
 * shared MediaPlayer. Packet row taps and the selected row's load button are passed to the
 * SelectListener. mediaPlayer, isPlaying, selectedPosition and selectedItems hold the preview
 * state, which stopPlayback clears.
 */
package com.lordavia.electrodrumpad.adapter;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.AppConfig;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.entity.SelectAudio;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.minionscore.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectSoundPacketAdapter<T> extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_PACKET = 1;
    private static final int VIEW_TYPE_AUDIO = 2;
    private MediaPlayer mediaPlayer;
    /**
     * Positions set to true by selectItem while their clip is previewing; stopPlayback deletes the
     * entry again.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private boolean isPlaying = false;
    /**
     * Adapter position of the previewing row, or -1 when none is selected; stopPlayback does
     * nothing while it is -1.
     */
    private int selectedPosition = -1;
    private Context context;
    private List<T> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private SelectListener listener = null;


    public SelectSoundPacketAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Formats a duration in milliseconds as mm:ss or hh:mm:ss plus a fraction: 65230 ms gives
     * "01:05.23" and 3725000 ms gives "01:02:05.0".
     */
    public static String formatDuration(long duration) {
        // Hundredths of a second; under one second only tenths are shown, so 450 ms gives dP 45
        // and "00:00.4".
        int dP = (int) (duration % 1000) / 10;
        if (duration < 1000) {
            // 音效0.1秒
            return "00:00." + dP / 10;
        } else {
            Long totalSeconds = duration / 1000;
            //小于1分钟
            if (totalSeconds < 60) {
                if (totalSeconds < 10) {
                    return "00:0" + totalSeconds.intValue() + "." + dP;
                } else {
                    return "00:" + totalSeconds.intValue() + "." + dP;
                }
            } else if (totalSeconds < 3600) {//小于1小时

                // For example 65 s splits into minute 1 and second 5, each padded to two digits.
                int minute = (int) (totalSeconds / 60);
                int second = (int) (totalSeconds % 60);
                String sm = minute < 10 ? "0" + minute : "" + minute;
                String ss = second < 10 ? "0" + second : "" + second;
                return sm + ":" + ss + "." + dP;
            } else {//大于1小时
                // For example 3725 s gives hour 1, minute (3725 % 3600) / 60 = 2 and second 5.
                int hour = (int) (totalSeconds / 3600);
                int minute = (int) (totalSeconds % 3600 / 60);
                int second = (int) (totalSeconds % 60);
                String sh = hour < 10 ? "0" + hour : "" + hour;
                String sm = minute < 10 ? "0" + minute : "" + minute;
                String ss = second < 10 ? "0" + second : "" + second;
                return sh + ":" + sm + ":" + ss + "." + dP;
            }
        }
    }

    /**
     * Any item that is not a SoundPacketBase is bound as audio and cast to SelectAudio, so the
     * list may only hold those two kinds.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof SoundPacketBase) {
            return VIEW_TYPE_PACKET;
        }
        return VIEW_TYPE_AUDIO;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not shown until setItems is called again.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * Releases the player, clears the selection and redraws the given row so it loses its selected
     * look; callers pass the currently selected position.
     */
    public void stopPlayback(final int position) {
        if (selectedPosition > -1) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            isPlaying = false;
            selectedPosition = -1;
            selectedItems.delete(position);
            notifyItemChanged(position, null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        switch (type) {
            case VIEW_TYPE_PACKET:
                final PacketViewHolder packetHolder = (PacketViewHolder) holder;
                SoundPacketBase packet = (SoundPacketBase) items.get(packetHolder.getAdapterPosition());
                String url = "";
                // A relative icon path is joined onto the thumbnail URL built by AppConfig, while
                // an asset URI is used as it is; an empty path leaves url empty.
                if (!TextUtils.isEmpty(packet.getIcon_url())) {
                    url = AppConfig.buildThumbnailUrl(File.separator + packet.getIcon_url());
                    if (packet.getIcon_url().startsWith("file:///android_asset/")) {
                        url = packet.getIcon_url();
                    }
                }
                Glide.with(context).load(url).placeholder(R.drawable.img_default).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.img_default).into(packetHolder.iconView);
                packetHolder.nameText.setText(packet.getPacket_name());
                packetHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // The position is read at click time rather than bind time, so it
                            // stays right after rows move.
                            listener.onPacketClick(packetHolder.getAdapterPosition());
                        }
                    }
                });
                break;
            case VIEW_TYPE_AUDIO:
                final AudioViewHolder audioHolder = (AudioViewHolder) holder;
                final SelectAudio audio = (SelectAudio) items.get(audioHolder.getAdapterPosition());
                audioHolder.nameText.setText(audio.getName());
                audioHolder.durationText.setText(formatDuration(audio.getDuration()) + "s");
                // Only the previewing row shows the load button; rows redrawn through stopPlayback
                // or later rebinding pick up the change here.
                if (selectedPosition == audioHolder.getAdapterPosition()) {
                    audioHolder.rootView.setSelected(true);
                    audioHolder.loadingText.setVisibility(View.VISIBLE);
                } else {
                    audioHolder.rootView.setSelected(false);
                    audioHolder.loadingText.setVisibility(View.GONE);
                }
                audioHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectItem(audioHolder);
                    }
                });
                audioHolder.loadingText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the clip at the row's current position and hands it to the
                        // listener, which must be set before this button can be tapped.
                        SelectAudio audio = (SelectAudio) items.get(audioHolder.getAdapterPosition());
                        listener.onAudioLoad(audio);
                    }
                });
                break;
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_PACKET) {
            return new PacketViewHolder(inflater.inflate(R.layout.select_sound_packet_item, parent, false));
        } else {
            return new AudioViewHolder(inflater.inflate(R.layout.select_audio_item, parent, false));
        }
    }


    private void selectItem(final AudioViewHolder holder) {
        // getAdapterPosition is -1 while the row is being removed or the data has changed without
        // a new layout, so such a tap is ignored.
        if (holder.getAdapterPosition() < 0) return;
        T item = items.get(holder.getAdapterPosition());
        if (item instanceof SelectAudio) {
            SelectAudio audio = (SelectAudio) item;
            if (isPlaying) {
                // Stopping first releases the previous MediaPlayer before a new one is made, and
                // redraws the old row as unselected.
                stopPlayback(selectedPosition);
            }
            isPlaying = true;
            selectedPosition = holder.getAdapterPosition();
            selectedItems.put(holder.getAdapterPosition(), true);
            // The new row's look is set on the holder directly instead of through a notify call.
            holder.rootView.setSelected(true);
            holder.loadingText.setVisibility(View.VISIBLE);
            // A SelectAudio of another subtype is marked selected but nothing is played.
            if (audio instanceof SelectAudio.SelectPathAudio) {
                playFile(new File(((SelectAudio.SelectPathAudio) audio).getPath()), holder);
            } else if (audio instanceof SelectAudio.SelectUriAudio) {
                playUri(context, ((SelectAudio.SelectUriAudio) audio).getUri(), holder);
            }
        }
    }

    /**
     * Works on the player the caller has just created and given a data source; prepare() is
     * synchronous, so it blocks until the clip is ready, and an IOException reaches the caller's
     * catch.
     */
    private void prepareAndPlay() throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().build();
            mediaPlayer.setAudioAttributes(audioAttributes);
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    private void playUri(Context context, Uri uri, final AudioViewHolder holder) {
        try {
            // With no Uri or no path, i.a is called with the error string and no player is
            // created, while the row stays selected.
            if (uri == null || uri.getPath() == null) {
                i.a(context, R.string.music_uri_error);
            } else {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, uri);
                prepareAndPlay();
            }
        } catch (IOException e) {
            // The failing player is released and cleared so stopPlayback later finds none to stop.
            Logger.warn("startPlay error.", e);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void playFile(final File file, final AudioViewHolder holder) {
        try {
            if (file == null || file.getAbsolutePath() == null) {
                i.a(context, R.string.music_uri_error);
            } else {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(file.getAbsolutePath());
                prepareAndPlay();
            }
        } catch (IOException e) {
            Logger.warn("startPlay error.", e);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns the internal list itself, so changes made through it bypass the adapter's notify
     * calls.
     */
    public List getItems() {
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Callbacks for packet row taps, given the adapter position, and for the load button of the
     * previewing clip.
     */
    public interface SelectListener {
        void onPacketClick(int position);

        void onAudioLoad(SelectAudio audio);
    }


    private static class PacketViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView iconView;
        View rootView;

        PacketViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.fileName);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            rootView = itemView;
        }
    }

    private static class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView durationText;
        ImageView statusIcon;
        TextView loadingText;
        View rootView;

        AudioViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.fileName);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            loadingText = (TextView) itemView.findViewById(R.id.load);
            statusIcon = (ImageView) itemView.findViewById(R.id.status);
            rootView = itemView;
        }
    }
}
