/*
 * Shows a screen whose RecyclerView is filled by CyclicTupAdapter, spaced by SpacesItemDecoration
 * and laid out by ScollLinearLayoutManager, with a back button that closes it. onCreate inflates
 * the layout, then initViews looks up the views before initRecyclerView configures the list and
 * starts it scrolling toward index Integer.MAX_VALUE / 2.
 */
package com.lordavia.electrodrumpad.activitys;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.CyclicTupAdapter;
import com.lordavia.electrodrumpad.utils.ScollLinearLayoutManager;
import com.lordavia.electrodrumpad.utils.SpacesItemDecoration;

public class AboutDevelopersActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private void initViews() {
        recyclerView = findViewById(R.id.rv_list);
        // The body is empty, but attaching a listener makes this view clickable, so taps on it are
        // consumed here instead of reaching views behind it.
        findViewById(R.id.tv_unableclick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.abt_develop_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initRecyclerView() {
        //这里的rv_list是布局里面RecyclerView的id
        CyclicTupAdapter demoAdapter = new CyclicTupAdapter(this);
        recyclerView.setAdapter(demoAdapter);
        // 设置item之间的 间隔
        SpacesItemDecoration decoration = new SpacesItemDecoration(200);
        recyclerView.addItemDecoration(decoration);
        //这里设置别默认的 LinearLayout 方式
        ScollLinearLayoutManager layout = new ScollLinearLayoutManager(this);
        recyclerView.setLayoutManager(layout);
        // 平滑滚动到中间位置
        recyclerView.smoothScrollToPosition(Integer.MAX_VALUE / 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_developers);
        // Must run before initRecyclerView, which dereferences the recyclerView field assigned
        // here.
        initViews();
        initRecyclerView();
    }
}
