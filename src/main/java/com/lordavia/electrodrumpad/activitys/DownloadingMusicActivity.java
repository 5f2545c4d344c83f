/*
 * Lists downloaded sound packets that have non-empty files on disk, and lets the user select some
 * and delete their folders and cached resources. loadMusicList does the database and disk scan on
 * the app thread pool, then posts to the main thread to swap the adapter data and toggle the empty
 * text and edit button. Pull-to-refresh, the first load and each finished delete all reuse it.
 * Select mode is state shared between the header buttons and the adapter: iv_edit turns it on, and
 * iv_cancel or a finished delete turns it off.
 */
package com.lordavia.electrodrumpad.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.DownloadingMusicAdapter;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.service.PacketResCacheService;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.ZipExtractor;
import com.lordavia.electrodrumpad.view.VpSwipeRefreshLayout;
import com.lordavia.electrodrumpad.widget.AdProgressDialog;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadingMusicActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView listView;
    private TextView noFileText;
    private TextView selectAllText;
    private ImageView editButton;
    private ImageView cancelButton;
    private LinearLayout selectAllLayout;
    private ImageView deleteButton;
    private VpSwipeRefreshLayout swipeRefresh;

    /**
     * Created in initList, but attached to the RecyclerView only in loadMusicList's main-thread
     * callback.
     */
    private DownloadingMusicAdapter adapter;

    /**
     * Built lazily on the first confirmed delete and reused after that.
     */
    private AdProgressDialog progressDialog;

    private void initList() {
        //刷新
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMusicList(null);
            }
        });

        //init list
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // When the adapter reports true the select-all label is set to none_check, otherwise to
        // all_music.
        adapter = new DownloadingMusicAdapter(this, new DownloadingMusicAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(boolean selected) {
                if (selected) {
                    selectAllText.setText(R.string.none_check);
                } else {
                    selectAllText.setText(R.string.all_music);
                }
            }
        });
    }

    private void bindViews() {
        findViewById(R.id.back).setOnClickListener(this);
        listView = findViewById(R.id.audioListView);
        deleteButton = findViewById(R.id.delete);
        editButton = findViewById(R.id.iv_edit);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllText = findViewById(R.id.all);
        selectAllText.setOnClickListener(this);
        cancelButton = findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(this);
        noFileText = findViewById(R.id.no_file);
        // The screen starts in the empty state with the edit button hidden, until a load finds at
        // least one item.
        noFileText.setVisibility(View.VISIBLE);
        //下拉刷新
        swipeRefresh = findViewById(R.id.swipeRefresh);
        //入门逻辑
        selectAllLayout = findViewById(R.id.all_select);
        selectAllLayout.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
    }

    private void loadMusicList(final LoadCallback listener) {
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The per-packet unlocked-course query runs here on the pool thread, so all
                // database work stays off the UI thread.
                List<SoundPacketBean> downloadedPackets = SoundPacketDao.getInstance().queryAllPackets(1, "0");
                for (SoundPacketBean p : downloadedPackets) {
                    p.setLastCoure(SoundPacketDao.getInstance().queryUnlockedCourse(p.getRemote_id()));
                }
                final List<DownloadingMusicAdapter.DownloadingItem> downloadingItems = new ArrayList<DownloadingMusicAdapter.DownloadingItem>();
                for (SoundPacketBase p : downloadedPackets) {
                    DownloadingMusicAdapter.DownloadingItem i = new DownloadingMusicAdapter.DownloadingItem();
                    // A packet is kept only if its directory resolves, has at least one entry and
                    // has a total size above zero; empty folders are dropped.
                    File temp_dir = CacheDirs.resolvePacketDir(p, false);
                    if (temp_dir != null) {
                        File[] list = temp_dir.listFiles();
                        if (list != null && list.length > 0) {
                            long dirSize = FileUtils.getDirSize(temp_dir);
                            if (dirSize > 0) {
                                i.setSize(dirSize);
                                i.setPacket(p);
                                downloadingItems.add(i);
                            }
                        }
                    }
                    // Any packet whose id matches an entry in ZipExtractor.activePackets is
                    // removed again, even if it passed the size test. remove changes nothing when
                    // the item was never added.
                    for (SoundPacketBase po : ZipExtractor.activePackets) {
                        if (po.getId() == p.getId()) {
                            downloadingItems.remove(i);
                        }
                    }
                }
                MyApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("listMusic DownloadingMusicActivity onNext.");
                        // If the adapter is null the callback returns without touching any view or
                        // the listener.
                        if (adapter == null) return;
                        if (downloadingItems.size() > 0) {
                            noFileText.setVisibility(View.GONE);
                            // The edit button stays hidden while cancel is visible, that is while
                            // select mode is on, so a refresh never shows both.
                            if (cancelButton.getVisibility() != View.VISIBLE) {
                                editButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            editButton.setVisibility(View.GONE);
                            noFileText.setVisibility(View.VISIBLE);
                        }
                        adapter.setData(downloadingItems);
                        // The same adapter is re-attached on every load.
                        listView.setAdapter(adapter);
                        // Stops the spinner for both pull-to-refresh and the first load started in
                        // onCreate.
                        swipeRefresh.setRefreshing(false);
                        // The listener runs only after the adapter holds the new data, so its
                        // onComplete sees the reloaded list.
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        });
    }

    public void showNoFile() {
        noFileText.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.all:
                adapter.toggleSelectAll();
                break;
            case R.id.delete:
                // Scans every item; if none is selected the handler returns before any confirm
                // dialog is built.
                boolean isnoq = true;//判断是否选中了
                List<DownloadingMusicAdapter.DownloadingItem> lt = (List) adapter
                        .getItems();
                for (DownloadingMusicAdapter.DownloadingItem at : lt) {
                    if (at.isSelected()) {
                        isnoq = false;
                    }
                }
                if (isnoq) {
                    i.a(this, R.string.no_isceck);//没选中任何歌曲
                    return;
                }
                ConfirmDialog dialog = new ConfirmDialog(this, getResources()
                        .getString(R.string.is_del_music),
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onYes() {
                                // Cancel is hidden before the reload, so loadMusicList's
                                // visibility check can show the edit button again when items
                                // remain.
                                cancelButton.setVisibility(View.GONE);
                                if (progressDialog == null) {
                                    progressDialog = new AdProgressDialog(DownloadingMusicActivity.this);
                                    // The progress dialog can't be dismissed by the user while
                                    // deletion and reload run.
                                    progressDialog.setCancelable(false);
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.setMessageResource(R.string.await);
                                }
                                progressDialog.show();
                                final int size = adapter
                                        .getItems().size();
                                // Deletion runs on the main thread, over the item list as it was
                                // when Yes was tapped.
                                for (int i = 0; i < size; i++) {
                                    DownloadingMusicAdapter.DownloadingItem at = (DownloadingMusicAdapter.DownloadingItem) adapter
                                            .getItems().get(i);
                                    if (at.isSelected()) {
                                        // The parent of the packet directory is deleted, not only
                                        // the directory itself. The packet's disk cache is then
                                        // cleared by its packet URL.
                                        FileUtils.delete(CacheDirs.resolvePacketDir(at.getPacket(), false).getParentFile());
                                        PacketResCacheService.getInstance().removeDiskCache(at.getPacket().getPacket_url());
                                    }
                                }

                                // After the reload, onComplete turns select mode off, hides the
                                // select-all row and dismisses the progress dialog.
                                loadMusicList(new LoadCallback() {
                                    @Override
                                    public void onComplete() {
                                        i.a(DownloadingMusicActivity.this,
                                                R.string.del_yes);
                                        cancelButton.setVisibility(View.GONE);
                                        selectAllLayout.setVisibility(View.GONE);
                                        adapter.setSelectMode(false);
                                        adapter.notifyDataSetChanged();
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onError() {
                                        progressDialog.dismiss();
                                        i.a(DownloadingMusicActivity.this, R.string.del_error);
                                    }
                                });
                            }

                            @Override
                            public void onNo() {
                            }
                        });
                // Tapping outside closes the dialog; like onNo, this leaves the selection as it
                // was.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            case R.id.iv_edit:
                // Entering select mode shows cancel and the select-all row in place of the edit
                // button.
                cancelButton.setVisibility(View.VISIBLE);
                selectAllLayout.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
                //  开启选择模式
                adapter.setSelectMode(true);
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_cancel:
                // Leaving select mode restores the edit button and redraws the list without
                // selection controls.
                editButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                selectAllLayout.setVisibility(View.GONE);
                //  关闭选择模式
                adapter.setSelectMode(false);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_downloading_music);
        bindViews();
        initList();

        // Shows the spinner for the first load; loadMusicList's callback hides it again.
        swipeRefresh.setRefreshing(true);
        loadMusicList(null);
    }

    /**
     * Lets the delete flow run its cleanup after loadMusicList has posted the new data on the main
     * thread.
     */
    private interface LoadCallback {
        void onComplete();

        void onError();
    }
}
