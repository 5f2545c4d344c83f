/*
 * Shows the user's collected sound packs in a paged vertical list, and loads nothing until the
 * fragment is both visible to the user and has its view. Whichever of onViewCreated or
 * setUserVisibleHint sees both conditions met calls initViews, which wires the load-more callback
 * and the adapter and then fetches page one. refresh, loadMore and reloadAll all pass through
 * requestPage, where the loading flag drops overlapping requests. Its response sets noMoreData,
 * fills the adapter and toggles the empty view, and then finishLoad settles the refresh layout's
 * footer.
 */
package com.lordavia.electrodrumpad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.BaseActivity;
import com.lordavia.electrodrumpad.adapter.SoundPacksAdapter;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.view.MyRefreshLayout;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class CollectListFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout container;
    private TextView emptyView;
    /**
     * Becomes true the first time the visibility hint is true and is never cleared here; every
     * load method returns early while it is false.
     */
    boolean isUserVisible;
    private MyRefreshLayout refreshLayout;
    private SoundPacksAdapter adapter;
    /**
     * True while a request is in flight; it is cleared only in onNext after the view null-check
     * passes, or in onError.
     */
    private boolean loading;
    private final int pageSize = 20;
    private int page = 1;
    private boolean noMoreData;

    /**
     * refreshIfPending clears this before refreshing, so one set of the flag yields at most one
     * refresh.
     */
    boolean pendingRefresh = false;


    public CollectListFragment() {
    }


    private void initViews() {
        recyclerView = rootView.findViewById(R.id.audioListView);
        emptyView = rootView.findViewById(R.id.no_collect);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off, so new data arrives only through load-more at the bottom, or
        // through refresh and reloadAll called from code.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadMore();
            }
        });
        LinearLayoutManager layout = new WrapContentLinearLayoutManager(getActivity());
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout);
        // The container passed here is whatever setContainer stored, so setContainer must run
        // before the views are initialised.
        adapter = new SoundPacksAdapter((BaseActivity) getActivity(), SoundPacksAdapter.ListSource.FROM_COLLECT, 0, container, recyclerView);
        recyclerView.setAdapter(adapter);
        refresh();
    }


    private void loadMore() {
        if (!isUserVisible || rootView == null) return;
        if (noMoreData) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            // The next page comes from the number of items already shown. For example, 45 items
            // give 45 / 20 + 1 = 3, and 40 items also give 3.
            page = adapter.getItemCount() / pageSize + 1;
            requestPage(page, pageSize, false, true, true);
        }
    }


    /**
     * 加载完成
     */
    private void finishLoad(boolean hasMore) {
        refreshLayout.finishRefresh(hasMore);
        // 更多数据加载完了就不能再获取了
        if (noMoreData) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore(hasMore);
        }
    }


    public RecyclerView getRecyclerView() {
        return recyclerView;
    }


    /**
     * 刷新数据
     */
    protected void refresh() {
        if (!isUserVisible || rootView == null) return;
        if (refreshLayout != null) {
            refreshLayout.resetNoMoreData();
        }
        noMoreData = false;
        page = 1;
        requestPage(page, pageSize, false, false, true);
    }


    /**
     * 请求数据
     */
    protected void requestPage(int page, int pageSize, boolean reload, boolean showLoading, boolean showError) {
        // If a request is already running, the new one is dropped rather than queued.
        if (!isUserVisible || rootView == null || loading) return;
        loading = true;
        UserRepository.getInstance().loadCollectPackets(page, pageSize, showLoading, showError).subscribe(new Observer<ResponseResult<List<SoundPacketBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseResult<List<SoundPacketBean>> result) {
                if (adapter == null || recyclerView == null || emptyView == null) return;
                List<SoundPacketBean> data = result.getData();
                // With code 100 each response is treated as a single page, so fewer than 20 items
                // ends paging. Other codes are compared against the whole list expected so far: on
                // page 2, fewer than 40 items ends paging. A null list leaves noMoreData false.
                if (result.getCode() == 100) {
                    if (data != null && data.size() < pageSize) {
                        noMoreData = true;
                    } else {
                        noMoreData = false;
                        if (refreshLayout != null) {
                            refreshLayout.resetNoMoreData();
                        }
                    }
                } else {
                    if (data != null && data.size() < page * pageSize) {
                        noMoreData = true;
                    } else {
                        noMoreData = false;
                        if (refreshLayout != null) {
                            refreshLayout.resetNoMoreData();
                        }
                    }
                }
                if (result.getData() != null && result.getData().size() != 0) {
                    List<SoundPacketBase> list = new ArrayList<SoundPacketBase>(result.getData());
                    if (result.getCode() == 100) {
                        // This reads the field page, not the parameter. Page 1 or a reload
                        // replaces the list, and later pages go to cacheData instead.
                        if (CollectListFragment.this.page == 1 || reload) {
                            adapter.setData(list);
                        } else {
                            adapter.cacheData(list);
                        }
                    } else {
                        // With any code other than 100, the response replaces the whole list.
                        adapter.setData(list);
                    }

                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                loading = false;
                finishLoad(true);
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                // This rolls the field back one page after a failed non-reload request, so a
                // failed first refresh leaves page at 0.
                if (!reload) CollectListFragment.this.page--;
                finishLoad(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }


    public void refreshIfPending(){
        if (pendingRefresh) {
            pendingRefresh = false;
            refresh();
        }
    }


    /**
     * 重新加载数据
     */
    protected void reloadAll() {
        if (!isUserVisible || rootView == null) return;
        // Page 0 can remain after a failed first refresh. For example, page 3 leads to
        // requestPage(1, 60), which re-fetches every loaded item in one call and replaces the
        // adapter data.
        if (page == 0) page = 1;
        requestPage(1, page * pageSize, true, false, false);
    }


    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    protected void refreshAdapter() {
        // Stops whatever item the adapter reports as playing.
        adapter.stopPlayer(adapter.getPlayingPosition());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sounds_list, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // If the visibility hint arrived before the view existed, initialisation happens here
        // instead.
        if (isUserVisible) initViews();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first true hint acts, so this path calls initViews at most once; a later false
        // hint leaves isUserVisible true.
        if (getUserVisibleHint() && !isUserVisible) {
            isUserVisible = true;
            if (rootView != null) initViews();
        }
    }


}
