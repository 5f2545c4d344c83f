/*
 * Shows a web page in a WebView with a title bar and a loading progress bar. Callers use
 * startWithUrl or startWithUrlAndTitle, which put the URL and optional title into the intent.
 * onCreate reads the URL into the url field, initViews sets the title and calls loadUrl, and
 * initWebSettings then configures JavaScript, caching, the user agent and the two clients that
 * keep navigation inside the view and drive the progress bar.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.electrodrumpad.R;

public class AppDetailWebActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private TextView titleView;

    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        //支持js
        webSettings.setJavaScriptEnabled(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //文件编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        //设置 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //不显示内置缩放控件
        webSettings.setBuiltInZoomControls(false);
        //设置UserAgent
        webSettings.setUserAgentString("electronic-music-pads-webview");
        webSettings.setUseWideViewPort(true); //将图片调整到适合 WebView 的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(false); //不支持缩放
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value, e.g. 40 after a new link is followed,
                // makes it visible again and sets it to that percentage.
                if (newProgress == 100) {
                    //加载完毕进度条消失
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    //更新进度
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void initViews() {
        progressBar = findViewById(R.id.myProgressBar);
        titleView = findViewById(R.id.tvTitle);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // With a null or empty title extra, as startWithUrl sends, the title view keeps whatever
        // text the layout gives it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        webView = findViewById(R.id.webview);
        webView.loadUrl(url);
    }

    public static void startWithUrl(Context context, String url) {
        startWithUrlAndTitle(context, url, null);
    }

    public static void startWithUrlAndTitle(Context context, String url, String title) {
        Intent intent = new Intent(context, AppDetailWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // NEW_TASK lets this start from a Context that is not an Activity, such as an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_about);
        // Read before initViews, because initViews passes this field straight to loadUrl.
        url = getIntent().getStringExtra(EXTRA_URL);
        initViews();
        initWebSettings();
    }
}
