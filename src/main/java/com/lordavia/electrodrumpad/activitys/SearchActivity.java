/*
 * Searches sound packs by keyword and lists past keywords. onCreate builds the views and the
 * adapter, then lists history. A search can start from the keyboard's search action, the search
 * button or a tapped history row, and each of these runs search(). search() tidies the keyword,
 * stores it in SearchHistory, hides the history, shows the loading view and subscribes to
 * UserRepository.searchSoundPackets. Each emitted result replaces the adapter's data, and
 * showResult then switches between the list and the empty view. The adapter's item count is shared
 * state: showHistory reads it too, so the history section shows only while no results are listed.
 */
package com.lordavia.electrodrumpad.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.SoundPacksAdapter;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.SearchHistory;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches sound packs by name: the local matches show at once, the server's replace them when
 * they arrive. Past keywords are kept in {@link SearchHistory} and listed, newest first, until a
 * search runs.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText searchEdit;
    private LinearLayout historyLayout;
    private LinearLayout historyList;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private LinearLayout loadView;
    /**
     * Holds the current results; its item count decides both whether the list or the empty view
     * shows and whether the history section shows.
     */
    private SoundPacksAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        // Must run after initViews, because showHistory reads the adapter that initViews creates.
        showHistory();
    }

    private void initViews() {
        searchEdit = findViewById(R.id.search_edit);
        historyLayout = findViewById(R.id.history_layout);
        historyList = findViewById(R.id.history_list);
        recyclerView = findViewById(R.id.search_recycleview);
        emptyView = findViewById(R.id.no_search_result);
        loadView = findViewById(R.id.load);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.clear_history).setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for any other action
                // leaves it to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // loadView and recyclerView go to the adapter as well, and search() and showResult() also
        // toggle these same views.
        adapter = new SoundPacksAdapter(this, SoundPacksAdapter.ListSource.FROM_SEARCH, 0, loadView, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.search) {
            search(searchEdit.getText().toString());
        } else if (id == R.id.clear_history) {
            SearchHistory.getInstance().clearHistory();
            // Rebuilding after clearing leaves no rows, so the history section hides.
            showHistory();
        }
    }

    /**
     * Lists the saved keywords, newest first; a tap searches that keyword again.
     */
    private void showHistory() {
        historyList.removeAllViews();
        String[] history = SearchHistory.getInstance().getHistory();
        // Walks the array from the end, so the last stored keyword comes first; a stored [drum,
        // trap, edm] lists edm, trap, drum.
        for (int n = history.length - 1; n >= 0; n--) {
            final String keyword = history[n];
            // Null or empty entries add no row, so they cannot make the history section visible on
            // their own.
            if (TextUtils.isEmpty(keyword)) continue;
            // Inflated without attaching so the row gets the container's layout params; it is
            // added explicitly below.
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.search_history_item, historyList, false);
            item.setText(keyword);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box shows the tapped keyword before the search; search() trims it again
                    // anyway.
                    searchEdit.setText(keyword);
                    search(keyword);
                }
            });
            historyList.addView(item);
        }
        // Visible only if at least one row was added and no results are listed; with results
        // present it stays hidden even when keywords exist.
        historyLayout.setVisibility(historyList.getChildCount() > 0 && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void search(String text) {
        // Trims first, then turns commas into spaces, so " rock,pop " becomes "rock pop".
        final String keyword = text.trim().replace(",", " ");
        // Input that is blank after trimming returns before anything is stored or requested.
        if (TextUtils.isEmpty(keyword)) {
            i.a(this, R.string.search_empty_keyword);
            return;
        }
        // Saved before the request is made, so the keyword stays in history even if the search
        // fails.
        SearchHistory.getInstance().addHistory(keyword);
        historyLayout.setVisibility(View.GONE);
        loadView.setVisibility(View.VISIBLE);
        // Each callback below checks isDestroyed() before touching views, because a reply may
        // arrive after the activity is gone.
        UserRepository.getInstance().searchSoundPackets(keyword).subscribe(new Observer<ResponseResult<List<SoundPacketBase>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<List<SoundPacketBase>> result) {
                if (isDestroyed()) return;
                // A fresh list, so a null data field becomes an empty list, which showResult
                // reports as no results.
                List<SoundPacketBase> list = new ArrayList<>();
                if (result.getData() != null) {
                    list.addAll(result.getData());
                }
                adapter.setData(list);
                // The loading view stays visible here; onComplete or onError hides it.
                showResult();
            }

            @Override
            public void onError(Throwable e) {
                // Logged before the destroyed check, so a failure is recorded even after the
                // screen has closed.
                Logger.warn("SearchActivity search failed.", e);
                if (isDestroyed()) return;
                loadView.setVisibility(View.GONE);
                // Shows whatever the adapter already holds, so results from an earlier emission
                // stay visible; if it holds none, the empty view shows.
                showResult();
            }

            @Override
            public void onComplete() {
                if (isDestroyed()) return;
                loadView.setVisibility(View.GONE);
            }
        });
    }

    private void showResult() {
        // The list and the empty view are exclusive; with zero items only emptyView is visible.
        boolean empty = adapter.getItemCount() == 0;
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
