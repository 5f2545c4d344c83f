/*
 * Shows a list of questions fetched from ApiRequestService.getQuestions(0) in a vertical
 * RecyclerView backed by MoreQuestionsAdapter. The list is requested once in onCreate and again on
 * each swipe-to-refresh, and every request replaces the adapter's questions only when the response
 * has code 0 and a non-empty list. The refresh spinner is cleared when the request completes or
 * fails, so a failed or empty load keeps whatever list was shown before.
 */
package com.lordavia.electrodrumpad.activitys;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.MoreQuestionsAdapter;
import com.lordavia.electrodrumpad.entity.QuestionBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class MoreQuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initViews; loadQuestions writes into it, so initViews must run before the first
     * load.
     */
    private MoreQuestionsAdapter questionsAdapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_question);
        initViews();
        loadQuestions();
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        refreshLayout = findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The request starts before the spinner is switched on, and onComplete or onError
                // switches it off again.
                loadQuestions();
                refreshLayout.setRefreshing(true);
            }
        });
        RecyclerView rv = findViewById(R.id.more_questions_rv);
        // The wrap-content manager is set to vertical so the questions stack top to bottom.
        WrapContentLinearLayoutManager wrapContentLLM = new WrapContentLinearLayoutManager(this);
        wrapContentLLM.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(wrapContentLLM);
        questionsAdapter = new MoreQuestionsAdapter(this);
        rv.setAdapter(questionsAdapter);
    }

    private void loadQuestions() {
        // Argument 0 is passed through unchanged; the response type is a list of QuestionBean
        // wrapped in ResponseResult.
        ApiRequestService.getInstance().getQuestions(0).subscribe(new Observer<ResponseResult<List<QuestionBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("RegisterActivity onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<List<QuestionBean>> result) {
                // A non-zero code, a null list or an empty list leaves the adapter as it was, so
                // an empty response does not clear the shown questions.
                if (result.getCode() == 0) {
                    List<QuestionBean> moreQuestions = result.getData();
                    if (moreQuestions != null && moreQuestions.size() > 0) {
                        questionsAdapter.setQuestions(moreQuestions);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors only stop the spinner; the list and the user get no other feedback.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onComplete() {
                Logger.debug("RegisterActivity onSubscribe.");
                // Normal completion stops the spinner whether or not the adapter was updated.
                refreshLayout.setRefreshing(false);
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
}
