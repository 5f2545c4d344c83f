/*
 * SmartRefreshLayout that, from both constructors, installs the library's classic header and
 * footer and sets the app's default background colour.
 */
package com.lordavia.electrodrumpad.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lordavia.electrodrumpad.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class MyRefreshLayout extends SmartRefreshLayout {
    public MyRefreshLayout(Context context) {
        super(context);
        initView(context,null);
    }

    public MyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }
    /**
     * Shared by both constructors; the one-argument constructor passes null attrs, which this
     * method never reads.
     */
    private void initView(Context context, AttributeSet attrs) {
        //设置 Header 为 经典 样式
        setRefreshHeader(new ClassicsHeader(context));
        //设置 Footer 为 经典 样式
        setRefreshFooter(new ClassicsFooter(context));
        setBackgroundColor(getResources().getColor(R.color.default_bg));
        setBackgroundColor(getResources().getColor(R.color.default_bg));
    }
}
