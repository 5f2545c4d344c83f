/*
 * String helpers for URLs: one appends a URL-encoded query built from name-value pairs, and one
 * returns the text after the last slash.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.url;

import android.text.TextUtils;

import com.bytedance.sdk.commonsdk.biz.proguard.net.NameValuePair;

import java.net.URLEncoder;
import java.util.List;

public class UrlHelper {
    public static String appendQuery(String url, List<NameValuePair> params) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String data = "";
        // Uses "?" when the URL has no query yet and "&" otherwise, so "a?x=1" with pair y=2 gives
        // "a?x=1&y=2". An empty list still appends the separator, giving "a?".
        if (!url.contains("?")) {
            data += "?";
        }else {
            data += "&";
        }
        data += buildQuery(params);
        return  url + data;
    }

    private static String buildQuery(List<NameValuePair> params) {
        StringBuffer builder = new StringBuffer();
        // Any exception, including one from a null list, ends the loop and returns whatever was
        // appended so far, which is "" for a null list.
        try {
            int i = 0;
            for (NameValuePair nameValuePair : params) {
                if (i > 0) {
                    builder.append("&");
                }
                // Only values are URL-encoded; names are appended exactly as given.
                builder.append(nameValuePair.getName());
                builder.append('=');
                String value = nameValuePair.getValue();
                // A null value becomes an empty string, giving "name=".
                builder.append(URLEncoder.encode(value == null ? "" : value, "utf-8"));
                i++;
            }
        } catch (Exception e) {

        }
        return builder.toString();
    }

    public static String getLastPathSegment(String url) {
        // A null url throws NullPointerException. "a/b/c" gives "c", a trailing slash gives "",
        // and a URL with no slash gives null.
        int lastSlashPos = url.lastIndexOf("/");
        if(lastSlashPos!=-1) {
            String subString = url.substring(lastSlashPos+1, url.length() );
            return subString;
        } else {
            return null;
        }
    }
}
