package com.lordavia.electrodrumpad.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.electrodrumpad.PrefKeys;

/**
 * Base of the app's activities. On top of AdBaseActivity it holds the app preferences, the
 * banner and floating ad slots, the destroyed flag that the activities' static handlers check,
 * and the request code of the shared permission requests.
 */
public abstract class BaseActivity extends AdBaseActivity {
    /**
     * Request code of permission requests that need no code of their own.
     */
    public static final int PERMISSION_REQUEST_CODE = 1000;

    /**
     * The app's main preferences (PrefKeys.DEFAULT_PREF_NAME), set in onCreate.
     */
    protected SharedPreferences prefs;
    /**
     * Set once onDestroy has run, so handlers and callbacks that outlive the activity can stop.
     */
    protected boolean destroyed = false;
    /**
     * Switches of the rate prompt of the main screen; both off in this build.
     */
    protected boolean isRateCheckDisabled = false;
    protected boolean isRateDialogBlocked = false;

    private ViewGroup bannerAdContainer;
    private ViewGroup floatAdContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, MODE_PRIVATE);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * The user settings preferences ("settings").
     */
    protected SharedPreferences getSettingPrefs() {
        return getSharedPreferences("settings", MODE_PRIVATE);
    }

    /**
     * Loads the banner ad into the container (first ad slot); a null container leaves it empty.
     */
    protected void loadBannerAd(ViewGroup container) {
        bannerAdContainer = container;
        initAds(bannerAdContainer, floatAdContainer, null, null);
    }

    /**
     * Loads the floating ad into the container (second ad slot); a null container leaves it
     * empty.
     */
    public void showFloatAd(ViewGroup container) {
        floatAdContainer = container;
        initAds(bannerAdContainer, floatAdContainer, null, null);
    }

    /**
     * Hooks that subclasses call after setContentView. The base has nothing to add to them.
     */
    protected void onContentViewCreated() {
    }

    protected void initCommonViews() {
    }

    protected void initWindow() {
    }

    protected void setupActivity() {
    }
}
