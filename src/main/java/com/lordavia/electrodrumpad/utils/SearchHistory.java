/*
 * Keeps recent search keywords in the search_history preferences as one comma-terminated string
 * such as "a,b,c,", oldest first, through a lazily created singleton.
 */
package com.lordavia.electrodrumpad.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.electrodrumpad.application.MyApp;

public class SearchHistory {

    // 实例
    private static SearchHistory instance;
    // 存储介质
    private SharedPreferences prefs;
    // store history key
    private final String historyKey = "history";

    private SearchHistory() {
        prefs = MyApp.getContext().getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    /**
     * 获取实例
     */
    public static SearchHistory getInstance() {
        if (instance == null) {
            instance = new SearchHistory();
        }
        return instance;
    }

    public void clearHistory() {
        // Clears every key in the search_history file and writes synchronously with commit.
        prefs.edit().clear().commit();
    }

    public String[] getHistory() {
        String str = prefs.getString(historyKey, "");
        // With no history the empty string splits into one empty element, so callers get [""]
        // rather than an empty array; the trailing comma adds no element.
        return str.split(",");
    }

    /**
     * 新增搜索历史
     */
    public void addHistory(String keyword) {
        String str = prefs.getString(historyKey, "");
        // 历史记录达到10条，需要删除一个
        if (str.split(",").length >= 10) {
            str = str.substring(str.indexOf(",") + 1);
        }
        // 检查是否包含, 有则替换
        str = ("," + str).contains("," + keyword + ",") ? ("," + str).replace("," + keyword + ",", ",").substring(1) : str;
        StringBuilder builder = new StringBuilder(str);
        builder.append(keyword + ",");

        prefs.edit().putString(historyKey, builder.toString()).commit();
    }

}
