/*
 * Shows a paged list of sound packets, loading pages of 20 from UserRepository by the order rule
 * and direction given in the fragment arguments. The list is built lazily: initList runs only once
 * the view exists and the fragment has been marked visible, whichever of the two comes second.
 * Pull to load more asks for the next page, reload starts over at page one, and refreshCurrentData
 * fetches everything shown again in one request. An isLoading flag lets only one request run at a
 * time, and isEndPage drives the refresh layout's no-more-data state.
 */
package com.lordavia.electrodrumpad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.BaseActivity;
import com.lordavia.electrodrumpad.adapter.SoundPacksAdapter;
import com.lordavia.electrodrumpad.entity.PageResponseResult;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.LogUtils;
import com.lordavia.electrodrumpad.view.MyRefreshLayout;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SoundsListFragment extends Fragment {
    /**
     * Page length for both load-more and reload; refreshCurrentData requests a multiple of it.
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView recyclerView;
    private MyRefreshLayout refreshLayout;
    private SoundPacksAdapter adapter;
    /**
     * Only records the last page asked for; load-more works it out again from the adapter's item
     * count.
     */
    private int pageNumber = 1;
    private boolean isEndPage;
    /**
     * Set when a request starts and cleared when it ends; while it is set, new load requests are
     * dropped, not queued.
     */
    private boolean isLoading;
    private LinearLayout listContainer;
    private int orderRule;
    private boolean isAsc;
    /**
     * Becomes true on the first visible hint and is never set back to false here; every load entry
     * point returns early while it is false.
     */
    boolean isVisibleToUser;
    View rootView;

    /**
     * Holds the callback that initList passes to its first reload.
     */
    LoadCallback loadCallback;

    /**
     * onLoad runs when the request's stream completes and onError when it fails; the callback
     * passed to the load methods may be null.
     */
    public interface LoadCallback {
        void onLoad();

        void onError(Throwable e);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding orderRule and isAsc; without a Bundle, getArguments() is null
        // and this throws.
        orderRule = getArguments().getInt("orderRule");
        isAsc = getArguments().getBoolean("isAsc");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sounds_list, container, false);
    }

    @Override
    public void onDestroy() {
        LogUtils.error("");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("sound list fragment onStart.");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // If the visible hint arrived before the view existed, the list is built now.
        if (isVisibleToUser) {
            initList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            // Only the first true hint acts, and later hints, true or false, build nothing more.
            // If the view doesn't exist yet, onViewCreated builds the list instead.
            if (!this.isVisibleToUser) {
                this.isVisibleToUser = true;
                if (rootView != null) {
                    initList();
                }
            }
        }
    }

    public void initList() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.audioListView);
        refreshLayout = (MyRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // Pull-down refresh is off; only load-more paging is enabled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@androidx.annotation.NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                if (isEndPage) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    // The next page comes from how many rows are shown: 40 items gives 40 / 20 + 1
                    // = 3, and 45 items also gives 2 + 1 = 3 by integer division.
                    pageNumber = adapter.getItemCount() / PAGE_SIZE + 1;
                    // Load-more doesn't reset the current data, and it shows both the loading and
                    // the error UI.
                    loadSoundPackets(pageNumber, PAGE_SIZE, null, false, true, true);
                }
            }
        });
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // listContainer is read here, so setListContainer must run before initList for the adapter
        // to receive it.
        adapter = new SoundPacksAdapter((BaseActivity) getActivity(), SoundPacksAdapter.ListSource.FROM_ALL, 0, listContainer, recyclerView);
        LogUtils.debug("adapter:" + adapter + ",this:" + SoundsListFragment.this);
        recyclerView.setAdapter(adapter);
        // The callback is kept in loadCallback as well as passed on. It fires the refresh
        // broadcast once the first load completes.
        reload(loadCallback = new LoadCallback() {
            @Override
            public void onLoad() {
                LocalBroadcasts.sendRefreshLeadSoundpacksNoIndex();
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        Logger.debug("onViewCreated.");
    }

    private void loadSoundPackets(int page, int size, final LoadCallback callback,
                                  final boolean isResetCurrentData, boolean willShowLoading, boolean showLoadingError) {
        // Nothing loads until the list is visible and has a view.
        if (!isVisibleToUser || rootView == null) {
            return;
        }
        if (isLoading) {
            return;
        } else {
            isLoading = true;
        }
        Logger.debug("SoundsListFragment listMusic 加载所有音乐包及教程开始");
        // willShowLoading and showLoadingError go on to the repository together with the order
        // settings.
        UserRepository.getInstance().loadSoundPacketsPaged(page, size, willShowLoading, showLoadingError, orderRule, isAsc, 1).subscribe(new Observer<PageResponseResult<List<SoundPacketBean>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull PageResponseResult<List<SoundPacketBean>> resultBean) {
                Logger.debug("onNext loadData12  :" + SoundsListFragment.this);
                if (adapter == null) {
                    return;
                }
                List<SoundPacketBean> soundPackets = resultBean.getData();
                // An end-page result marks the list as finished; any other result clears that
                // state and the layout's no-more-data footer.
                if (resultBean.isEndPage()) {
                    isEndPage = true;
                } else {
                    isEndPage = false;
                    if (refreshLayout != null) {
                        refreshLayout.resetNoMoreData();
                    }
                }

                List<SoundPacketBase> logicalSoundPackets = new ArrayList<>();
                if (soundPackets != null) {
                    for (SoundPacketBean soundPacKetBean : soundPackets) {
                        logicalSoundPackets.add(soundPacKetBean);
                    }
                }
                // With code 100, page 1 or a reset replaces the adapter's data and other pages go
                // to cacheData; any other code replaces the data outright and, if there are rows,
                // also sends the refresh broadcast.
                if (resultBean.getCode() == 100) {
                    if (isResetCurrentData || page == 1) {
                        adapter.setData(logicalSoundPackets);
                    } else {
                        adapter.cacheData(logicalSoundPackets);
                    }
                } else {
                    if (logicalSoundPackets.size() > 0) {
                        LocalBroadcasts.sendRefreshLeadSoundpacksNoIndex();
                    }
                    adapter.setData(logicalSoundPackets);
                }
                Logger.debug("SoundsListFragment listMusic 加载所有音乐包及教程,获取到数据");
                // Ends the layout's refresh and load-more animation before the loading flag is
                // released.
                finishRefresh(true);
                isLoading = false;
            }

            @Override
            public void onError(@NonNull Throwable e) {
                isLoading = false;
                finishRefresh(false);
                if (callback != null) {
                    callback.onError(e);
                }

            }

            @Override
            public void onComplete() {
                // The callback's onLoad fires only on completion, after onNext has already updated
                // the adapter.
                if (callback != null) {
                    callback.onLoad();
                }
            }
        });
    }

    private void finishRefresh(boolean success) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(success);
            // At the end page the footer switches to no-more-data so further pulls stop; otherwise
            // load-more ends with the success flag.
            if (isEndPage) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore(success);
            }

        }
    }

    public void reload(LoadCallback callback) {
        if (!isVisibleToUser || rootView == null) {
            return;
        }
        // Clears the end-of-list state first so load-more works again after a new first page. The
        // load shows no spinner, but errors are shown.
        isEndPage = false;
        pageNumber = 1;
        if (refreshLayout != null) {
            refreshLayout.resetNoMoreData();
        }
        loadSoundPackets(pageNumber, PAGE_SIZE, callback, false, false, true);
    }

    public void reloadWithOrder(LoadCallback callback, int orderRule, boolean asc) {
        if (!isVisibleToUser || rootView == null) {
            return;
        }
        // The new order is stored only when the list is live; if the early return fires, orderRule
        // and isAsc keep their old values.
        this.orderRule = orderRule;
        this.isAsc = asc;
        reload(callback);
    }

    public void refreshCurrentData(LoadCallback callback) {
        if (!isVisibleToUser || rootView == null) {
            return;
        }
        Logger.debug("resetCurrentData loadData12  :" + SoundsListFragment.this);
        LogUtils.debug("adapter:" + adapter + ",this:" + SoundsListFragment.this);
        if (adapter == null) {
            return;
        }
        // Refetches the shown rows in a single request: page 1 with a size of the pages shown × 20
        // (at least one page). For example, 45 items gives 3 × 20 = 60.
        pageNumber = Math.max(1, (adapter.getItemCount() + PAGE_SIZE - 1) / PAGE_SIZE);
        // isResetCurrentData is true, so the result replaces the rows instead of being added to
        // them, and no loading or error UI is shown.
        loadSoundPackets(1, pageNumber * PAGE_SIZE, callback, true, false, false);
    }

    public void setListContainer(LinearLayout listContainer) {
        this.listContainer = listContainer;
    }

    protected void refreshAdapter() {
        // Needs initList to have run, since the adapter is created there.
        adapter.stopPlayer(adapter.getPlayingPosition());
    }

    /**
     * Null until initList has run.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

}
