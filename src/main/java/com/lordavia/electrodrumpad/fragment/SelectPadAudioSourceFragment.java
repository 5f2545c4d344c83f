/*
 * Lets the user pick a pad's audio from three sources and passes it to the host through
 * OnAudioSelectedListener. onViewCreated wires the source buttons and one shared list adapter,
 * then shows the packs. Each show method sets the back button's visibility and hands a Loader to
 * load. load runs that Loader on the app thread pool and posts the rows back to the adapter on the
 * main thread. loadGeneration is the state load shares with its callbacks, so only the newest load
 * fills the list. Preview playback is stopped before every list change, before a list row is
 * reported and when the view is destroyed.
 */
package com.lordavia.electrodrumpad.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.SelectSoundPacketAdapter;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.entity.SelectAudio;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.minionscore.utils.entity.Audio;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the sound of an empty pad in the pack editor, from three sources: the sounds of a
 * downloaded pack or of one of the user's own packs (tap a pack, then a sound), the user's
 * recordings, or an audio file chosen with the system picker. A row plays on tap; its load button,
 * or a picked file, reports the audio with edit false.
 */
public class SelectPadAudioSourceFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code for the system audio picker; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int REQUEST_PICK_AUDIO = 301;

    /**
     * Host callback set through setOnAudioSelectedListener; while it is null, loaded or picked
     * audio is not reported anywhere.
     */
    private OnAudioSelectedListener listener;
    /**
     * Rows are of mixed types, SoundPacketBase packs or SelectAudio sounds, so the adapter is
     * typed on Object and clicks check the row's class.
     */
    private SelectSoundPacketAdapter<Object> adapter;
    private TextView emptyView;
    /**
     * Back button shown only while one pack's sounds are listed; it returns to the pack list.
     */
    private View packsBackView;
    /**
     * Number of the newest load. Each load keeps its own number and applies its rows only if that
     * number still matches, so a slow older load cannot overwrite a newer list. Tap Packs (load
     * 1), then Records (load 2): if load 1 finishes last, 1 != 2 and its rows are dropped.
     */
    private int loadGeneration;

    public interface OnAudioSelectedListener {
        /**
         * Receives the chosen audio; this fragment passes edit as false at both of its call sites.
         */
        void onAudioSelected(SelectAudio audio, boolean edit);
    }

    public void setOnAudioSelectedListener(OnAudioSelectedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_pad_audio_source, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.source_empty);
        packsBackView = view.findViewById(R.id.source_back);
        view.findViewById(R.id.source_packs).setOnClickListener(this);
        view.findViewById(R.id.source_records).setOnClickListener(this);
        view.findViewById(R.id.source_local).setOnClickListener(this);
        packsBackView.setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.source_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SelectSoundPacketAdapter<>(getContext());
        adapter.setListener(new SelectSoundPacketAdapter.SelectListener() {
            @Override
            public void onPacketClick(int position) {
                Object item = adapter.getItem(position);
                // A pack row opens that pack's sounds; a tap on any other row type does nothing
                // here.
                if (item instanceof SoundPacketBase) {
                    showPacketSounds((SoundPacketBase) item);
                }
            }

            @Override
            public void onAudioLoad(SelectAudio audio) {
                // Stops the preview of the selected row before the audio is handed on, so the
                // preview does not keep playing once a sound is chosen.
                adapter.stopPlayback(adapter.getSelectedPosition());
                if (listener != null) {
                    listener.onAudioSelected(audio, false);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The pack list is the first list shown.
        showPackets();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Packs and the back button both go to the full pack list, reloading it.
        if (id == R.id.source_packs || id == R.id.source_back) {
            showPackets();
        } else if (id == R.id.source_records) {
            showRecordings();
        } else if (id == R.id.source_local) {
            // GET_CONTENT with CATEGORY_OPENABLE asks for an audio item that can be opened as a
            // stream; the answer arrives in onActivityResult under REQUEST_PICK_AUDIO.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_PICK_AUDIO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request, or a result without a Uri reports nothing.
        if (requestCode != REQUEST_PICK_AUDIO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String name = FileUtils.getFileInfo(uri, requireContext()).getFileName();
        // With no usable name from the file info, a name is made from the current time, e.g.
        // sound_<millis>.wav; the .wav ending is used whatever the file's format.
        if (TextUtils.isEmpty(name)) {
            name = "sound_" + System.currentTimeMillis() + ".wav";
        }
        if (listener != null) {
            // The duration is read from the Uri on this thread; an unreadable file gives 0.
            listener.onAudioSelected(new SelectAudio.SelectUriAudio(name, readDuration(uri, null), uri), false);
        }
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // adapter is null if the view was never set up; otherwise the preview is stopped as
            // the list goes away.
            adapter.stopPlayback(adapter.getSelectedPosition());
        }
        super.onDestroyView();
    }

    /**
     * Lists the downloaded app packs and the user's own packs whose files are all in place.
     */
    private void showPackets() {
        packsBackView.setVisibility(View.GONE);
        load(new Loader() {
            @Override
            public List<Object> load() {
                List<Object> items = new ArrayList<>();
                // Results of both queries are merged, those of the "0" query first.
                List<SoundPacketBean> packets = new ArrayList<>(SoundPacketDao.getInstance().queryAllPackets(-1, "0"));
                packets.addAll(SoundPacketDao.getInstance().queryAllPackets(-1, "1"));
                for (SoundPacketBean packet : packets) {
                    // Packs with any cache file missing are left out.
                    if (packet.isExitWholeCacheFile()) {
                        items.add(packet);
                    }
                }
                return items;
            }
        });
    }

    /**
     * Lists the sound files of one pack, by file name.
     */
    private void showPacketSounds(final SoundPacketBase packet) {
        packsBackView.setVisibility(View.VISIBLE);
        load(new Loader() {
            @Override
            public List<Object> load() {
                List<Object> items = new ArrayList<>();
                // A pack whose directory cannot be resolved or listed gives an empty list, which
                // shows the empty view.
                File dir = CacheDirs.resolvePacketDir(packet, false);
                File[] files = dir == null ? null : dir.listFiles();
                if (files == null) return items;
                // Files sort by path, which within one directory orders them by name, so the list
                // order is stable between loads.
                Arrays.sort(files);
                for (File file : files) {
                    // Subdirectories and files without an accepted audio ending are skipped; each
                    // kept file's duration is read here on the worker thread.
                    if (file.isFile() && isAudioFile(file.getName())) {
                        items.add(new SelectAudio.SelectPathAudio(file.getName(), readDuration(null, file.getAbsolutePath()), file.getAbsolutePath()));
                    }
                }
                return items;
            }
        });
    }

    /**
     * Lists the user's recordings, newest first as the recordings screen shows them.
     */
    private void showRecordings() {
        packsBackView.setVisibility(View.GONE);
        load(new Loader() {
            @Override
            public List<Object> load() {
                List<Object> items = new ArrayList<>();
                // A null list from FileUtils.listAudios is treated as no recordings.
                List<Audio> audios = FileUtils.listAudios(CacheDirs.getMediaStorePath(), null);
                if (audios == null) return items;
                for (Audio audio : audios) {
                    // The row shows the file name when a path exists, else the item's title.
                    String name = !TextUtils.isEmpty(audio.getFilePath()) ? new File(audio.getFilePath()).getName() : audio.getTitle();
                    // A Uri is preferred over a path; items with neither are skipped.
                    if (audio.getUri() != null) {
                        items.add(new SelectAudio.SelectUriAudio(name, audio.getDuration(), audio.getUri()));
                    } else if (!TextUtils.isEmpty(audio.getFilePath())) {
                        items.add(new SelectAudio.SelectPathAudio(name, audio.getDuration(), audio.getFilePath()));
                    }
                }
                return items;
            }
        });
    }

    /**
     * Builds the rows for one list; it runs on a worker thread, so it must not touch views.
     */
    private interface Loader {
        List<Object> load();
    }

    /**
     * Runs the loader on the app thread pool and shows its rows on the main thread.
     */
    private void load(final Loader loader) {
        // Stops any preview first, since the selected position will point into the new rows.
        adapter.stopPlayback(adapter.getSelectedPosition());
        final int generation = ++loadGeneration;
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                List<Object> items;
                // Any exception from the loader is logged and turned into an empty list, so the
                // empty view shows rather than the worker failing.
                try {
                    items = loader.load();
                } catch (Exception e) {
                    Logger.warn("SelectPadAudioSourceFragment load error.", e);
                    items = new ArrayList<>();
                }
                final List<Object> result = items;
                Activity activity = getActivity();
                // Once the fragment is detached there is no activity to post to, and the rows are
                // dropped.
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rows are dropped if the view was destroyed meanwhile or a newer load has
                        // started.
                        if (getView() == null || generation != loadGeneration) return;
                        adapter.setItems(result);
                        emptyView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    private static boolean isAudioFile(String name) {
        // Lower-casing makes the check ignore case: Kick.WAV passes, kick.txt does not.
        String lower = name.toLowerCase();
        return lower.endsWith(".wav") || lower.endsWith(".mp3") || lower.endsWith(".ogg")
                || lower.endsWith(".m4a") || lower.endsWith(".aac") || lower.endsWith(".flac");
    }

    /**
     * Duration in milliseconds, or 0 when the file cannot be read.
     */
    private long readDuration(Uri uri, String path) {
        // The Uri wins when it is non-null; each caller in this fragment passes exactly one of the
        // two.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri != null) {
                retriever.setDataSource(getContext(), uri);
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration key holds milliseconds as text; no value gives 0, and a value
            // Long.parseLong rejects throws into the catch, which also gives 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Release runs in finally and its own failure is swallowed, so the duration
                // already computed still returns.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
