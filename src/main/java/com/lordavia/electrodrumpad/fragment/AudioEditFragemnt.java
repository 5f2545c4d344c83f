/*
 * Trims a pad's sound for the pack editor. onViewCreated reads the arguments, loads the whole
 * sound into memory and tries WavInfo.parse. When that succeeds, the slider range comes from the
 * frame count; otherwise it comes from MediaMetadataRetriever. Play streams the source through a
 * MediaPlayer, and a delayed stopRunnable ends playback at the end slider. Save reads the slider
 * values on the main thread, then on the app thread pool writes either a cut of the WAV bytes or a
 * plain copy, and hands the file to the listener on the UI thread. The player, the stop callback
 * and the saving flag are the state that stopPlayer and save guard.
 */
package com.lordavia.electrodrumpad.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.SelectSoundPacketAdapter;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.minionsaudioengine.audioprocess.entiy.WavHeader;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Trims the sound of a pad in the pack editor: two sliders set where the sound starts and ends,
 * Play previews that part, Save writes it to a new file in the editor's temporary folder and
 * reports it. Only 16-bit PCM WAV sounds can be cut; any other sound is saved whole and the
 * sliders stay disabled. The sound is a file path or a Uri string.
 */
public class AudioEditFragemnt extends Fragment implements View.OnClickListener {
    private static final String ARG_SOUND = "sound";
    private static final String ARG_NEW_PAD = "newPad";

    /**
     * Set only in newInstance and not kept in the arguments; each use checks it for null.
     */
    private OnAudioEditListener listener;
    private String sound;
    private boolean newPad;
    /**
     * Name of the saved file; it gets a ".wav" suffix when the sound parsed as WAV.
     */
    private String fileName;
    /**
     * Null when the sound could not be read or is not 16-bit PCM WAV; this chooses between cutting
     * and copying whole.
     */
    private WavInfo wav;
    /**
     * Length in milliseconds, 0 when unknown; save also uses it as the bound for a full-length
     * end.
     */
    private long duration;
    private SeekBar startSeekBar;
    private SeekBar endSeekBar;
    private TextView startText;
    private TextView endText;
    private MediaPlayer player;
    /**
     * Set in save and cleared on the UI thread after the write, so a second Save press during a
     * write is ignored.
     */
    private boolean saving;
    /**
     * Bound to the main looper so stopRunnable runs on the UI thread, where the player is created
     * and released.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopPlayer();
        }
    };

    public interface OnAudioEditListener {
        void onAudioSaved(File file, boolean isNewRecord);

        void onEditClosed(boolean isNewRecord);
    }

    public static AudioEditFragemnt newInstance(String sound, boolean newPad, OnAudioEditListener listener) {
        AudioEditFragemnt fragment = new AudioEditFragemnt();
        Bundle args = new Bundle();
        args.putString(ARG_SOUND, sound);
        args.putBoolean(ARG_NEW_PAD, newPad);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sound = getArguments() != null ? getArguments().getString(ARG_SOUND) : null;
        newPad = getArguments() != null && getArguments().getBoolean(ARG_NEW_PAD);
        startSeekBar = view.findViewById(R.id.start_seek);
        endSeekBar = view.findViewById(R.id.end_seek);
        startText = view.findViewById(R.id.start_text);
        endText = view.findViewById(R.id.end_text);
        view.findViewById(R.id.play).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);

        // A Uri's name comes from FileUtils.getFileInfo, and a path's name from its last path
        // segment.
        fileName = isUri(sound) ? FileUtils.getFileInfo(Uri.parse(sound), requireContext()).getFileName() : new File(sound).getName();
        // Fallback so a file can still be written when no name is found.
        if (fileName == null) fileName = "sound.wav";
        ((TextView) view.findViewById(R.id.audio_name)).setText(fileName);
        try {
            // WavInfo keeps this same array, and cut copies its frames from it.
            wav = WavInfo.parse(readBytes(requireContext(), sound));
        } catch (IOException e) {
            // A read failure leaves wav null, so the duration comes from metadata and Save copies
            // the whole file.
            Logger.warn("AudioEditFragemnt read " + sound + " failed.", e);
        }
        // Cut output is always WAV, so "kick" becomes "kick.wav"; the check ignores case, so
        // "kick.WAV" is left as it is.
        if (wav != null && !fileName.toLowerCase().endsWith(".wav")) fileName += ".wav";
        duration = wav != null ? wav.durationMs() : readDuration(requireContext(), sound);
        // At least 1 so the sliders keep a nonzero range even when the duration is 0.
        int max = (int) Math.max(duration, 1);
        startSeekBar.setMax(max);
        endSeekBar.setMax(max);
        startSeekBar.setProgress(0);
        endSeekBar.setProgress(max);
        // Only WAV data can be cut, so without it both sliders are disabled and trim_tip is shown
        // instead.
        startSeekBar.setEnabled(wav != null);
        endSeekBar.setEnabled(wav != null);
        view.findViewById(R.id.trim_tip).setVisibility(wav != null ? View.GONE : View.VISIBLE);
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start never passes the end, nor the end the start.
                if (seekBar == startSeekBar && progress > endSeekBar.getProgress()) {
                    // setProgress calls this listener again with the clamped value, which then
                    // passes both checks and refreshes the labels.
                    startSeekBar.setProgress(endSeekBar.getProgress());
                } else if (seekBar == endSeekBar && progress < startSeekBar.getProgress()) {
                    endSeekBar.setProgress(startSeekBar.getProgress());
                }
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startSeekBar.setOnSeekBarChangeListener(seekListener);
        endSeekBar.setOnSeekBarChangeListener(seekListener);
        // Fills the labels once, because the setProgress calls above ran before the listener was
        // attached.
        showRange();
    }

    private void showRange() {
        startText.setText(SelectSoundPacketAdapter.formatDuration(startSeekBar.getProgress()));
        endText.setText(SelectSoundPacketAdapter.formatDuration(endSeekBar.getProgress()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play) {
            play();
        } else if (id == R.id.save) {
            save();
        } else if (id == R.id.close) {
            stopPlayer();
            if (listener != null) {
                // Closing saves nothing; the newPad flag from the arguments is passed back
                // unchanged.
                listener.onEditClosed(newPad);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops playback and drops the pending stop so that neither outlives the view.
        stopPlayer();
        super.onDestroyView();
    }

    /**
     * Plays the chosen part once.
     */
    private void play() {
        // Clears any earlier player and its pending stop, so only one player exists at a time.
        stopPlayer();
        try {
            player = new MediaPlayer();
            if (isUri(sound)) {
                player.setDataSource(requireContext(), Uri.parse(sound));
            } else {
                player.setDataSource(sound);
            }
            player.prepare();
            // seekTo is called only after prepare, since MediaPlayer must be prepared before
            // seeking.
            player.seekTo(startSeekBar.getProgress());
            player.start();
            // Stops after the chosen span: start 500 and end 1200 stop after 700 ms; equal values
            // still wait 1 ms.
            handler.postDelayed(stopRunnable, Math.max(endSeekBar.getProgress() - startSeekBar.getProgress(), 1));
        } catch (Exception e) {
            Logger.warn("AudioEditFragemnt play failed.", e);
            // Releases a half-built player after a failure in any step above.
            stopPlayer();
        }
    }

    private void stopPlayer() {
        // Removing the callback first keeps an old stop from ending a later playback.
        handler.removeCallbacks(stopRunnable);
        if (player != null) {
            try {
                // stop throws IllegalStateException in some player states, and it is ignored here
                // so that release still runs.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }

    /**
     * Writes the chosen part on the app thread pool and reports the new file on the main thread.
     */
    private void save() {
        if (saving) return;
        saving = true;
        stopPlayer();
        // The worker and the failure message use the application context, which outlives the
        // fragment.
        final Context context = requireContext().getApplicationContext();
        // Slider values are read on the main thread; the worker sees only these copies.
        final long start = startSeekBar.getProgress();
        // The slider's end is the last whole millisecond; at the end it keeps the whole tail.
        final long end = endSeekBar.getProgress() >= endSeekBar.getMax() ? duration + 1 : endSeekBar.getProgress();
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                File saved = null;
                try {
                    // A new timestamped folder for each save keeps saves with the same fileName
                    // apart.
                    File dir = new File(CacheDirs.getPacketEditTempPath(context), "edit_" + System.currentTimeMillis());
                    dir.mkdirs();
                    File out = new File(dir, fileName);
                    if (wav != null) {
                        byte[] bytes = wav.cut(start, end);
                        try (OutputStream os = new FileOutputStream(out)) {
                            os.write(bytes);
                        }
                    } else if (isUri(sound)) {
                        // A sound that is not WAV is copied whole, and a false return from the
                        // copy becomes an exception so that the failure path runs.
                        if (!FileUtils.copyUriToFile(Uri.parse(sound), out)) throw new IOException("copy failed");
                    } else if (!FileUtils.copyFile(sound, out.getAbsolutePath())) {
                        throw new IOException("copy failed");
                    }
                    saved = out;
                } catch (Exception e) {
                    // Any failure leaves saved null, which the UI step reports with save_failed.
                    Logger.warn("AudioEditFragemnt save failed.", e);
                }
                final File result = saved;
                Activity activity = getActivity();
                // Without an activity there is no UI thread to report to, so the result is
                // dropped.
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared only after the result is handled, so a new save can start only
                        // then.
                        saving = false;
                        if (result == null) {
                            i.a(context, R.string.save_failed);
                        } else if (listener != null) {
                            listener.onAudioSaved(result, newPad);
                        }
                    }
                });
            }
        });
    }

    private static boolean isUri(String sound) {
        // Only the content: and file: prefixes count as a Uri; anything else is opened as a file
        // path.
        return sound != null && (sound.startsWith("content:") || sound.startsWith("file:"));
    }

    private static byte[] readBytes(Context context, String sound) throws IOException {
        // openInputStream can return null, which the next line turns into an IOException.
        InputStream in = isUri(sound) ? context.getContentResolver().openInputStream(Uri.parse(sound)) : new FileInputStream(sound);
        if (in == null) throw new IOException("cannot open " + sound);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Reads to the end in 8 KB chunks, so the whole sound is held in memory.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static long readDuration(Context context, String sound) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (isUri(sound)) {
                retriever.setDataSource(context, Uri.parse(sound));
            } else {
                retriever.setDataSource(sound);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is milliseconds as text; a missing value gives 0, and an
            // unparsable one gives 0 through the catch.
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Errors from release are ignored so that the duration is still returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The sample data of a 16-bit PCM RIFF/WAVE file.
     */
    private static class WavInfo {
        private final byte[] bytes;
        /**
         * Index in bytes where the sample data starts.
         */
        private final int dataOffset;
        /**
         * Whole frames only: always a multiple of blockAlign.
         */
        private final int dataLength;
        private final int channels;
        private final int sampleRate;
        private final int blockAlign;

        private WavInfo(byte[] bytes, int dataOffset, int dataLength, int channels, int sampleRate, int blockAlign) {
            this.bytes = bytes;
            this.dataOffset = dataOffset;
            this.dataLength = dataLength;
            this.channels = channels;
            this.sampleRate = sampleRate;
            this.blockAlign = blockAlign;
        }

        /**
         * Reads the "fmt " and "data" chunks, or returns null when the bytes are not 16-bit PCM WAV.
         */
        static WavInfo parse(byte[] bytes) {
            // Needs "RIFF" at offset 0 and "WAVE" at offset 8; the RIFF size in bytes 4 to 7 is
            // not checked.
            if (bytes.length < 12 || !"RIFF".equals(new String(bytes, 0, 4)) || !"WAVE".equals(new String(bytes, 8, 4))) {
                return null;
            }
            ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            int channels = 0, sampleRate = 0, blockAlign = 0, bits = 0, format = 0;
            // Chunks begin after the 12-byte header; each has a 4-byte id, a little-endian 4-byte
            // size and a body.
            int pos = 12;
            while (pos + 8 <= bytes.length) {
                String id = new String(bytes, pos, 4);
                int size = b.getInt(pos + 4);
                int body = pos + 8;
                // A size that reads as negative stops the parse with null.
                if (size < 0) return null;
                // Fmt body offsets: format tag at 0, channels at 2, sample rate at 4, block align
                // at 12 and bits at 14; the byte rate at 8 is not read.
                if ("fmt ".equals(id) && body + 16 <= bytes.length) {
                    format = b.getShort(body) & 0xFFFF;
                    channels = b.getShort(body + 2) & 0xFFFF;
                    sampleRate = b.getInt(body + 4);
                    blockAlign = b.getShort(body + 12) & 0xFFFF;
                    bits = b.getShort(body + 14) & 0xFFFF;
                } else if ("data".equals(id)) {
                    // The fmt chunk must come before data, or format is still 0 and the file is
                    // refused; only format 1 with 16 bits passes.
                    if (format != 1 || bits != 16 || channels <= 0 || sampleRate <= 0 || blockAlign <= 0) {
                        return null;
                    }
                    // A size that runs past the end of the file is cut to the bytes present, then
                    // rounded down to whole frames: 1003 bytes with blockAlign 4 keeps 1000.
                    int length = Math.min(size, bytes.length - body);
                    return new WavInfo(bytes, body, length - length % blockAlign, channels, sampleRate, blockAlign);
                }
                // Odd-sized chunks carry one pad byte, so size 5 at pos 12 moves to 12 + 8 + 5 + 1
                // = 26.
                pos = body + size + (size & 1);
            }
            return null;
        }

        long durationMs() {
            // The long cast keeps the product from overflowing; 176400 bytes with blockAlign 4 at
            // 44100 Hz is 44100 frames, or 1000 ms.
            return (long) dataLength / blockAlign * 1000L / sampleRate;
        }

        /**
         * A new WAV file holding the frames from start to end (milliseconds).
         */
        byte[] cut(long startMs, long endMs) {
            int totalFrames = dataLength / blockAlign;
            // Milliseconds become a frame index by ms * rate / 1000, truncated and capped at
            // totalFrames: 500 ms at 44100 Hz is frame 22050.
            int first = (int) Math.min(totalFrames, startMs * sampleRate / 1000L);
            // last is never below first, so an end before the start gives zero frames instead of a
            // negative length.
            int last = (int) Math.min(totalFrames, Math.max(endMs * sampleRate / 1000L, first));
            int frames = last - first;
            // The new header uses the source's rate and channel count and this frame count.
            byte[] header = WavHeader.create(sampleRate, channels, frames);
            byte[] out = new byte[header.length + frames * blockAlign];
            System.arraycopy(header, 0, out, 0, header.length);
            // Starts first * blockAlign bytes into the data: frame 22050 with blockAlign 4 starts
            // 88200 bytes in.
            System.arraycopy(bytes, dataOffset + first * blockAlign, out, header.length, frames * blockAlign);
            return out;
        }
    }
}
