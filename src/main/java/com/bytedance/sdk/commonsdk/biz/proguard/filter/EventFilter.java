package com.bytedance.sdk.commonsdk.biz.proguard.filter;

import androidx.annotation.NonNull;

import com.bytedance.sdk.commonsdk.biz.proguard.event.EventData;

public interface EventFilter {
    /**
     *  过滤器进行过滤 判断数据是否匹配
     * @param data 事件数据
     * @return 数据是否匹配
     */
    boolean matches(@NonNull EventData data);
}
