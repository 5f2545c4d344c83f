/*
 * Shows the user's feedback history and a list of common questions, both fetched from
 * ApiRequestService into their own adapters. Both lists reload on swipe-to-refresh and when a
 * feedback screen returns RESULT_OK for request code 1 or 2. The local refresh broadcast,
 * registered in onCreate and unregistered in onDestroy, reloads only the history. The history
 * request switches between its list and a "no record" view, and each request's completion or error
 * stops the refresh spinner.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.FeedbackHistoryAdapter;
import com.lordavia.electrodrumpad.adapter.MoreQuestionsAdapter;
import com.lordavia.electrodrumpad.entity.QuestionBean;
import com.lordavia.electrodrumpad.entity.RepairHistoryBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.NetworkUtils;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for NewFeedBackActivity; onActivityResult handles it the same way as
     * REQUEST_EDIT_FEEDBACK.
     */
    private static final int REQUEST_NEW_FEEDBACK = 1;
    /**
     * Public request code 2, which onActivityResult treats exactly like REQUEST_NEW_FEEDBACK.
     */
    public static final int REQUEST_EDIT_FEEDBACK = 2;
    private SwipeRefreshLayout refreshLayout;
    private MoreQuestionsAdapter moreQuestionsAdapter;
    private RecyclerView historyRecyclerView;
    private FeedbackHistoryAdapter feedbackHistoryAdapter;
    private View noRecordView;
    /**
     * On ACTION_REFRESH_USERDATE only the history is reloaded, not the questions.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LocalBroadcasts.ACTION_REFRESH_USERDATE)) {
                loadRepairRecords();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // initViews must run before the loads, because their callbacks write to the adapters and
        // views it creates.
        initViews();
        loadQuestions();
        loadRepairRecords();
        // Registered after the views exist so that a broadcast's reload has its targets; onDestroy
        // unregisters the same receiver.
        LocalBroadcasts.registerRefreshUserData(refreshReceiver);
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.more_questions_tv).setOnClickListener(this);
        findViewById(R.id.feedback_new).setOnClickListener(this);

        refreshLayout = findViewById(R.id.swipeRefresh);
        // Both requests start and the spinner is set on; each request's onComplete or onError sets
        // it off, so it stops when the first of the two ends.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //执行真正负责加载的逻辑
                loadQuestions();
                loadRepairRecords();
                refreshLayout.setRefreshing(true);
            }
        });
        RecyclerView questionsView = findViewById(R.id.more_questions_rv);
        // WrapContentLinearLayoutManager is used for both lists, each set vertical.
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        questionsView.setLayoutManager(layoutManager);
        questionsView.setAdapter(moreQuestionsAdapter = new MoreQuestionsAdapter(this));

        noRecordView = findViewById(R.id.no_feedback_record_tv);
        historyRecyclerView = findViewById(R.id.feedback_history_rv);
        LinearLayoutManager layoutManager1 = new WrapContentLinearLayoutManager(FeedbackActivity.this);
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        historyRecyclerView.setLayoutManager(layoutManager1);

        feedbackHistoryAdapter = new FeedbackHistoryAdapter(this);
        historyRecyclerView.setAdapter(feedbackHistoryAdapter);
    }

    /**
     * Requests questions with the argument 5. On code 0 with a non-empty list the adapter's
     * questions are replaced; an empty list or another code leaves the previous questions shown.
     */
    private void loadQuestions() {
        ApiRequestService.getInstance().getQuestions(5)
                .subscribe(new Observer<ResponseResult<List<QuestionBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("FeedbackActivity getQuestions onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<List<QuestionBean>> listResponseResult) {
                        switch (listResponseResult.getCode()) {
                            case 0:
                                List<QuestionBean> list = listResponseResult.getData();
                                if (list != null && list.size() > 0) {
                                    moreQuestionsAdapter.setQuestions(list);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false);
                        // On error the spinner is stopped and NetworkUtils.checkNetworkOrToast is
                        // handed this activity; the question list is left unchanged.
                        NetworkUtils.checkNetworkOrToast(FeedbackActivity.this);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("FeedbackActivity getQuestions  onComplete.");
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Shows the history list only for code 0 with a non-empty list; a null or empty list, any
     * other code, or an error shows the "no record" view instead.
     */
    private void loadRepairRecords() {
        ApiRequestService.getInstance().getRepairHistory()
                .subscribe(new Observer<ResponseResult<List<RepairHistoryBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("FeedbackActivity getRepairs  onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<List<RepairHistoryBean>> repairsResponseResult) {
                        switch (repairsResponseResult.getCode()) {
                            case 0:
                                List<RepairHistoryBean> dataList = repairsResponseResult.getData();
                                if (dataList != null && dataList.size() > 0) {
                                    noRecordView.setVisibility(View.GONE);
                                    historyRecyclerView.setVisibility(View.VISIBLE);
                                    feedbackHistoryAdapter.setHistories(dataList);
                                } else {
                                    noRecordView.setVisibility(View.VISIBLE);
                                    historyRecyclerView.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                noRecordView.setVisibility(View.VISIBLE);
                                historyRecyclerView.setVisibility(View.GONE);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        noRecordView.setVisibility(View.VISIBLE);
                        historyRecyclerView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("FeedbackActivity getRepairs  onComplete.");
                        refreshLayout.setRefreshing(false);

                    }
                });
    }

    /**
     * Only RESULT_OK for request code 1 or 2 triggers a reload, with the spinner shown first; a
     * cancelled screen leaves both lists as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_NEW_FEEDBACK:
            case REQUEST_EDIT_FEEDBACK:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    loadRepairRecords();
                    loadQuestions();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so the receiver cannot
        // reload lists after the activity is destroyed.
        LocalBroadcasts.unregister(refreshReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.more_questions_tv) {
            Intent intent = new Intent(this, MoreQuestionActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.feedback_new) {
            Intent intent = new Intent(this, NewFeedBackActivity.class);
            // Started for a result so that onActivityResult can reload both lists when the new
            // feedback is saved with RESULT_OK.
            startActivityForResult(intent, REQUEST_NEW_FEEDBACK);
        }
    }
}
