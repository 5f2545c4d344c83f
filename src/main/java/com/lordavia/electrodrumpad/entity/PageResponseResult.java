/*
 * A ResponseResult that also carries two extra values: whether this is the last page, and the
 * total size of the local cache. They start as false and 0 until set.
 */
package com.lordavia.electrodrumpad.entity;

import com.lordavia.electrodrumpad.entity.http.ResponseResult;

public class PageResponseResult<T> extends ResponseResult<T> {
    private boolean isEndPage=false;//是否是末尾页
    private int localTotalSize;//本地缓存的所有数据总数

    /**
     * Passes the code straight to ResponseResult.
     */
    public PageResponseResult(int code) {
        super(code);
    }

    public int getLocalTotalSize() {
        return localTotalSize;
    }

    public boolean isEndPage() {
        return isEndPage;
    }

    public void setEndPage(boolean endPage) {
        isEndPage = endPage;
    }

    public void setLocalTotalSize(int localTotalSize) {
        this.localTotalSize = localTotalSize;
    }
}
