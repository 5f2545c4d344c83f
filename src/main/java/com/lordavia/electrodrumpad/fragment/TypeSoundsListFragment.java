/*
 * Shows one genre's packs page by page, and builds its views only after the view exists and the
 * tab has been visible once. initViews builds the adapter for the genre and calls refresh.
 * refresh, reloadCurrent and the load-more gesture all go through requestPage, which asks
 * UserRepository for a page. That request may answer with a local page (code 100) and then a
 * server one on the same subscription. page, loading and noMoreData are shared by these calls:
 * loading drops overlapping requests, and noMoreData drives the refresh layout's footer. The host
 * uses needsRefresh with refreshIfNeeded, or reloadCurrent, to update a tab it already shows.
 */
package com.lordavia.electrodrumpad.fragment;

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

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.BaseActivity;
import com.lordavia.electrodrumpad.adapter.SoundPacksAdapter;
import com.lordavia.electrodrumpad.entity.PageResponseResult;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.view.MyRefreshLayout;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sound packs of one genre tab (1 House, 2 Trap, 3 Bass, 4 Moombathon, 5 Others) 20 at a
 * time, building its views only once visible. The sort order is the one the sort menu saved for
 * the tab's slot, genre + 2.
 */
public class TypeSoundsListFragment extends Fragment {
    /**
     * Argument key for the genre number; 1 is used when it is absent.
     */
    private static final String ARG_TYPE = "type";
    private static final int PAGE_SIZE = 20;

    private View rootView;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private MyRefreshLayout refreshLayout;
    private SoundPacksAdapter adapter;
    /**
     * Set by the first visible hint and never cleared here; every load waits for it.
     */
    private boolean isUserVisible;
    /**
     * True from a request until onComplete or onError; requests made in between are dropped, not
     * queued.
     */
    private boolean loading;
    /**
     * True once the last page is known; load-more then only shows the no-more footer.
     */
    private boolean noMoreData;
    /**
     * Last page number requested; reloadCurrent uses it to know how many rows to read again.
     */
    private int page = 1;
    /**
     * Genre number; values outside 1 to 4 map to the Others source.
     */
    private int type;

    /**
     * Set when the list should reload the next time its tab is selected.
     */
    public boolean needsRefresh = false;

    public TypeSoundsListFragment() {
    }

    public static TypeSoundsListFragment newInstance(int type) {
        TypeSoundsListFragment fragment = new TypeSoundsListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments() != null ? getArguments().getInt(ARG_TYPE, 1) : 1;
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
        // initViews needs both the view and visibility; whichever arrives second triggers it.
        if (isUserVisible) initViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first switch to visible acts; later hints, visible or not, change nothing.
        if (getUserVisibleHint() && !isUserVisible) {
            isUserVisible = true;
            // If the view is not there yet, onViewCreated runs initViews instead.
            if (rootView != null) initViews();
        }
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.audioListView);
        emptyView = rootView.findViewById(R.id.no_collect);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-down refresh is off; only the load-more gesture remains.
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
        adapter = new SoundPacksAdapter((BaseActivity) getActivity(), sourceOf(type), 0, null, recyclerView);
        recyclerView.setAdapter(adapter);
        // First load of page 1 as soon as the views exist.
        refresh();
    }

    private static SoundPacksAdapter.ListSource sourceOf(int type) {
        switch (type) {
            case 1:
                return SoundPacksAdapter.ListSource.FROM_HOUSE;
            case 2:
                return SoundPacksAdapter.ListSource.FROM_TRAP;
            case 3:
                return SoundPacksAdapter.ListSource.FROM_BASS;
            case 4:
                return SoundPacksAdapter.ListSource.FROM_MOOMBATHON;
            default:
                return SoundPacksAdapter.ListSource.FROM_OTHERS;
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Reloads from page 1: the local page first, then the server's when it is due.
     */
    public void refresh() {
        // Before the tab has been shown with its view, refresh does nothing; the first initViews
        // loads page 1 anyway.
        if (!isUserVisible || rootView == null) return;
        if (refreshLayout != null) {
            // Clears a no-more footer left from an earlier end of the list.
            refreshLayout.resetNoMoreData();
        }
        noMoreData = false;
        page = 1;
        requestPage(page, PAGE_SIZE, false, true);
    }

    /**
     * Refreshes once if {@link #needsRefresh} was set.
     */
    public void refreshIfNeeded() {
        if (needsRefresh) {
            needsRefresh = false;
            refresh();
        }
    }

    /**
     * Reads every page loaded so far again from the local database, in one request.
     */
    public void reloadCurrent() {
        if (!isUserVisible || rootView == null) return;
        if (page <= 0) page = 1;
        // One request covers every page so far and reads only locally: with page 3 it asks for
        // page 1 with 60 rows and replaces the list.
        requestPage(1, page * PAGE_SIZE, true, false);
    }

    private void loadMore() {
        if (!isUserVisible || rootView == null) return;
        if (noMoreData) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            // The next page follows from the rows already held: 40 rows give page 3, and 45 rows
            // also give page 3.
            page = adapter.getItemCount() / PAGE_SIZE + 1;
            requestPage(page, PAGE_SIZE, false, true);
        }
    }

    /**
     * Loads a page of this genre. Code 100 is a local page (the first page or a reload replaces the
     * list, a later page is appended); any other code is the server's answer, which holds every
     * page up to the requested one and replaces the list.
     */
    private void requestPage(final int pageNo, int pageSize, final boolean reload, boolean checkRemote) {
        // A request made while another is running is dropped silently.
        if (!isUserVisible || rootView == null || loading) return;
        loading = true;
        final boolean nextPage = pageNo > 1;
        // Arguments are the genre, page, size, the sort slot genre + 2 (Trap, 2, reads slot 4),
        // whether this is a later page, and whether the server may be asked.
        UserRepository.getInstance().loadSoundPackets(type, pageNo, pageSize, type + 2, nextPage, checkRemote)
                .subscribe(new Observer<PageResponseResult<List<SoundPacketBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(PageResponseResult<List<SoundPacketBean>> result) {
                        // A result that arrives before the views exist is ignored; loading is
                        // still cleared by onComplete.
                        if (adapter == null || recyclerView == null || emptyView == null) return;
                        List<SoundPacketBase> list = new ArrayList<>();
                        if (result.getData() != null) {
                            list.addAll(result.getData());
                        }
                        if (result.getCode() == 100) {
                            // A short local page past the first means the end; page 1 may still
                            // grow from the server.
                            noMoreData = nextPage && list.size() < PAGE_SIZE;
                            // A local page 1 or a reload replaces the rows; a later local page
                            // goes through cacheData. For example, local page 3 with 12 rows goes
                            // to cacheData and sets noMoreData, since 12 < 20.
                            if (pageNo == 1 || reload) {
                                adapter.setData(list);
                            } else {
                                adapter.cacheData(list);
                            }
                        } else {
                            // The server reports the end itself; its list covers page 1 through
                            // the requested one, so it replaces the rows.
                            noMoreData = result.isEndPage();
                            adapter.setData(list);
                        }
                        // Clears the footer while more data remains, in case an earlier answer on
                        // this subscription had set it.
                        if (!noMoreData && refreshLayout != null) {
                            refreshLayout.resetNoMoreData();
                        }
                        // Emptiness is judged on the adapter after the update, so an empty later
                        // page leaves the earlier rows on screen.
                        boolean empty = adapter.getItemCount() == 0;
                        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                        finishLoad(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // In RxJava, onComplete does not follow onError, so the flag is cleared
                        // here as well.
                        loading = false;
                        Logger.warn("TypeSoundsListFragment load type " + type + " failed.", e);
                        finishLoad(false);
                    }

                    @Override
                    public void onComplete() {
                        // Cleared only when the stream ends, so a local answer followed by a
                        // server one keeps further requests out until both are in.
                        loading = false;
                    }
                });
    }

    private void finishLoad(boolean success) {
        // Nothing to finish before initViews has run.
        if (refreshLayout == null) return;
        refreshLayout.finishRefresh(success);
        // Once the end is known, the footer shows no more data instead of a plain finished load.
        if (noMoreData) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore(success);
        }
    }
}
