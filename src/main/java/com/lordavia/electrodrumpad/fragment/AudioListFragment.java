/*
 * Shows the audio files found under the media store path in a vertical list. A background task
 * reads the file list and hands the result to the adapter, or a no-audio tip when the list is
 * empty. The task runs once when the view is created and again on each delete-audio local
 * broadcast. A shared generation counter lets only the most recently started task update the
 * adapter.
 */
package com.lordavia.electrodrumpad.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.commonsdk.biz.proguard.analytics.AnalyticsTracker;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.AudioListAdapter;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.entity.Audio;

import java.util.List;

public class AudioListFragment extends Fragment {

    private TextView noDataView;
    private RecyclerView recyclerView;
    private AudioListAdapter adapter;
    /**
     * Bumped by each new LoadAudioTask; a task may publish its result only while its own number
     * still equals this value.
     */
    private int loadGeneration;

    /**
     * Reloads the whole list after a delete-audio broadcast, rather than removing one row, so the
     * adapter always mirrors what is on disk.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_audio_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onViewCreated, so broadcasts stop starting loads
        // once the fragment is gone.
        LocalBroadcasts.unregister(receiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().trackScreen("音频列表界面");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noDataView = view.findViewById(R.id.noDataTv);
        recyclerView = view.findViewById(R.id.audioListView);
        // Starts with the list shown and the no-data text hidden; an empty result is shown through
        // the adapter's tip, not through noDataView.
        recyclerView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Add the adapter to the recyclerView
        adapter = new AudioListAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);

        // Runs on the thread pool executor, so this load can overlap a reload started by the
        // receiver.
        new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Registered after the adapter exists, because a broadcast starts a task whose
        // onPostExecute writes to adapter.
        LocalBroadcasts.registerDeleteAudio(receiver);
    }

    private class LoadAudioTask extends AsyncTask<String, Integer, List<Audio>> {

        /**
         * Taken when the task is constructed, not when it runs. Example: tasks numbered 1 and 2
         * are created; if task 1 finishes after task 2 was created, 1 != 2 and its list is
         * dropped.
         */
        private final int generation = ++loadGeneration;

        @Override
        protected List<Audio> doInBackground(String... params) {

            List<Audio> audios = FileUtils.listAudios(CacheDirs.getMediaStorePath(), null);

            return audios;
        }

        @Override
        protected void onPostExecute(List<Audio> audios) {
            // Ignores a result that an older, overlapping load delivers late, so a stale list
            // never replaces a newer one.
            if (generation != loadGeneration) {
                return;
            }
            if (audios.size() == 0) {
                adapter.setTip(R.string.no_audio);
            } else {
                adapter.setData(audios);
            }
        }

    }

}
