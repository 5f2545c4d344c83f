/*
 * Lists the videos found under the media store path in a vertical RecyclerView. Each load runs on
 * AsyncTask's thread pool and starts once when the view is created and again on every refresh
 * broadcast. A generation counter keeps only the newest load's result: an older task that finishes
 * late is discarded. A non-empty list is handed to the adapter; an empty or null one shows the
 * no_video tip.
 */
package com.lordavia.electrodrumpad.fragment;

import android.annotation.SuppressLint;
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

import com.bytedance.sdk.commonsdk.biz.proguard.m7.a;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.VideoListAdapter;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.entity.Video;

import java.util.List;

public class VideoListFragment extends Fragment {
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private a callback;
    private TextView secondaryTv;
    private TextView tertiaryTv;
    private TextView noDataTv;
    /**
     * Incremented by each new LoadVideosTask; it holds the generation of the most recently started
     * load.
     */
    private int loadGeneration;

    public VideoListFragment() {
    }

    @SuppressLint("ValidFragment")
    public VideoListFragment(a callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.activity_video_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcasts.unregister(refreshReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        com.bytedance.sdk.commonsdk.biz.proguard.analytics.AnalyticsTracker.getInstance().trackScreen("视频列表");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化视频列表相关控件
        noDataTv = view.findViewById(R.id.noDataTv);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Starts with the list shown and noDataTv hidden; an empty result is reported through the
        // adapter's tip, not through noDataTv.
        recyclerView.setVisibility(View.VISIBLE);
        noDataTv.setVisibility(View.GONE);
        // 设置RecyclerView布局
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // 初始化并设置Adapter
        adapter = new VideoListAdapter(getActivity(), callback, recyclerView);
        recyclerView.setAdapter(adapter);
        // 加载视频列表
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // 注册刷新接收器
        LocalBroadcasts.registerRefreshLevelSoundpacks(refreshReceiver);
    }
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every refresh broadcast starts a fresh load, which supersedes any load still
            // running.
            new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };
    /**
     * 在线程中加载视频列表
     *
     * */
    private class LoadVideosTask extends AsyncTask<String, Integer, List<Video>> {
        /**
         * Captures and bumps the shared counter when the task is constructed; for example, the
         * first load gets 1 and a refresh started before it finishes gets 2.
         */
        private final int generation = ++loadGeneration;

        @Override
        protected List<Video> doInBackground(String... params) {
            // Runs off the main thread; the second argument is passed as null.
            return FileUtils.getVideos(CacheDirs.getMediaStorePath(), null);
        }
        @Override
        protected void onPostExecute(List<Video> videos) {
            // A task whose generation is no longer the latest drops its result, so a slow older
            // load can't overwrite newer data.
            if (generation != loadGeneration) {
                return;
            }
            // A null or empty list shows the no_video tip instead of data.
            if (videos != null && videos.size() > 0) {
                adapter.setData(videos);
            } else {
                adapter.setTip(R.string.no_video);
            }
        }
    }
}
