/*
 * Small network helpers: a connectivity check, a variant that also reports when the device is
 * offline, and a plain GET over HttpURLConnection with caller headers and fixed timeouts.
 */
package com.lordavia.electrodrumpad.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class NetworkUtils {


    /**
     * 检查网络 ，如果没有网络，吐司提示
     *
     * @return 有网络时false  ,无网络时  true
     */
    public static boolean checkNetworkOrToast(Context ctx) {
        // Passes the no-network string to i.a only when offline, then returns true so the caller
        // can stop.
        if (!isNetworkAvailable(ctx)) {
            i.a(ctx, R.string.work_no);
            return true;
        } else {
            return false;
        }
    }

    public static InputStream openStream(String urlStr) throws IOException {
        return openStream(urlStr, null);
    }

    /**
     * The connection itself is not returned, so the caller's only handle is the stream, which it
     * must close.
     */
    public static InputStream openStream(String urlStr, Map<String, String> param) throws IOException {
        HttpURLConnection connection = openConnection(urlStr, param);
        return connection.getInputStream();
    }

    /**
     * Each entry in param is set as a request header, and a null map sends none. connect() runs
     * before returning, with a 10 s read and a 30 s connect timeout. A malformed URL throws
     * MalformedURLException, which is an IOException.
     */
    public static HttpURLConnection openConnection(String urlStr, Map<String, String> param) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection urlConn;
        // Only the declared type differs between the branches; every setting below applies to
        // both.
        if (url.getProtocol().equals("https")) {
            // default certificate and hostname verification
            HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
            urlConn = httpsConn;
        } else {
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            urlConn = httpConn;
        }
        if (param != null) {
            Set<String> set = param.keySet();
            for (String key : set) {
                urlConn.setRequestProperty(key, param.get(key));
            }
        }
        urlConn.setReadTimeout(10 * 1000);
        urlConn.setConnectTimeout(30 * 1000);
        urlConn.setRequestMethod("GET");
        urlConn.setDoInput(true);
        urlConn.connect();
        return urlConn;
    }

    // 检查网络情况
    public static boolean isNetworkAvailable(Context context) {
        // A missing connectivity service and no active network both count as offline; a network
        // that is still connecting counts as available.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
