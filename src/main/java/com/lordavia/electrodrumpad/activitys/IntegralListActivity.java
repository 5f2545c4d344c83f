/*
 * Shows the user's integral records in a paged list, with pull-to-refresh and load-more when the
 * list is scrolled to the bottom. A refresh resets to page 1 and replaces the list, and reaching
 * the bottom asks for the next page and appends it. The next page is requested only if the last
 * response was a full page. Any request that fails or is skipped rolls page back, so the next
 * attempt asks for the same page again. initViews must run before setupListeners, because it
 * assigns pageSize and the views that the listeners use.
 */
package com.lordavia.electrodrumpad.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.IntegralListAdapter;
import com.lordavia.electrodrumpad.entity.IntegralList;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.NetworkUtils;
import com.lordavia.electrodrumpad.view.VpSwipeRefreshLayout;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class IntegralListActivity extends BaseActivity implements View.OnClickListener {

    private TextView noDataView;
    private VpSwipeRefreshLayout swipeRefresh;
    private IntegralListAdapter integralAdapter;
    private RecyclerView recyclerView;
    private List<IntegralList> integralList;
    /**
     * A 1-based page number that is sent with every request.
     */
    private int page = 1;
    /**
     * Stays null until initViews sets it to 50. The scroll listener unboxes it, so it must be set
     * before any scroll event.
     */
    private Integer pageSize = null;
    /**
     * Holds the size of the last successful response. A full page means more records may remain.
     */
    private int loadedCount = 0;

    private void setupListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over from page 1 and replaces the list instead of appending.
                page = 1;
                loadedCount = 0;
                loadIntegralList(true);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            //监听RecyclerView已经滚动到了最底部一项
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //newState是当前RecyclerView滑动的状态可以是停止滑动、滑动以及滑动一般松开的状态
                //根据recyclerView.canScrollVertically(1)的值（当返回值为false时表示不能往上滑动，即代表到底部了;true就是还能往上滑动，即没有到底部）判断是不是到底部了。
                if (!recyclerView.canScrollVertically(1)) {
                    // With pageSize 50, a last response of 50 moves page from 1 to 2 and loads it.
                    // A response of 30 means the records are exhausted, so nothing more is loaded.
                    if (loadedCount >= pageSize) {
                        ++page;
                        loadIntegralList(false);
                    } else {
                        Logger.debug("已没有需要加载的积分记录");
                    }
                }
            }
        });
    }


    private void initViews() {
        if (pageSize == null) {
            pageSize = 50;
        }
        integralList = new ArrayList<>();
        findViewById(R.id.back).setOnClickListener(this);
        noDataView = findViewById(R.id.noDataTv);
        recyclerView = findViewById(R.id.integralListView);
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        integralAdapter = new IntegralListAdapter(this, recyclerView);
        recyclerView.setAdapter(integralAdapter);
        // swipeRefresh must be assigned before the next call, because loadIntegralList uses it
        // right away.
        swipeRefresh = findViewById(R.id.swipeRefresh);
        loadIntegralList(true);
    }

    /**
     * When cleanOld is true the shown list is replaced, and when false the new page is appended.
     * Any append that does not succeed steps page back by one, undoing the increment made by the
     * scroll listener.
     */
    private void loadIntegralList(boolean cleanOld) {
        swipeRefresh.setRefreshing(true);
        // When this check returns true no request is made. The spinner is stopped and an append's
        // page increment is undone.
        if (NetworkUtils.checkNetworkOrToast(this)) {
            swipeRefresh.setRefreshing(false);
            if (!cleanOld) {
                --page;
            }
            return;
        }
        UserRepository.getInstance().getIntegralList(page, "" + pageSize)
                .subscribe(new Observer<ResponseResult<List<IntegralList>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("listIntegral loadData onSubscribe.");
                    }

                    @Override
                    public void onNext(@NonNull ResponseResult<List<IntegralList>> response) {
                        Logger.debug("listIntegral loadData onNext.");
                        swipeRefresh.setRefreshing(false);
                        // Only code 0 updates the list. Any other code on an append rolls page
                        // back.
                        if (response.getCode() == 0) {
                            List<IntegralList> integralLists = response.getData();
                            // Set on every success, including empty pages, so an empty or short
                            // page stops further load-more attempts.
                            loadedCount = integralLists.size();
                            if (cleanOld) {
                                if (integralLists.size() > 0) {
                                    // The response list becomes the shared list that later appends
                                    // add to.
                                    integralList = integralLists;
                                    noDataView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    integralAdapter.setData(response.getData());
                                } else {
                                    // An empty first page swaps the list for the no-data message.
                                    noDataView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                if (response.getData().size() > 0) {
                                    integralList.addAll(response.getData());
                                    // The adapter gets the whole accumulated list, not just the
                                    // new page.
                                    integralAdapter.setData(integralList);
                                } else {
                                    Logger.debug("积分记录全部加载完毕");
                                }
                            }
                            // A broadcast is sent after every successful response, even when it
                            // holds no records.
                            LocalBroadcasts.sendIntegral();
                        } else if (!cleanOld) {
                            --page;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        swipeRefresh.setRefreshing(false);
                        Logger.warn("listIntegral loadData error.", t);
                        if (!cleanOld) {
                            --page;
                        }
                        // If clearIfNotLoggedIn returns true, the activity closes after the error.
                        if (UserRepository.getInstance().clearIfNotLoggedIn(IntegralListActivity.this)) {
                            finish();
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("listIntegral loadData onComplete.");
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_list);
        // Must come before setupListeners, which uses swipeRefresh and recyclerView assigned here,
        // and whose scroll listener needs pageSize to be set.
        initViews();
        setupListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
