package com.lordavia.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Base Application of the ad core. It counts the started activities to tell when the app goes to
 * the background and when it comes back, and holds the state that AdBaseActivity.onStart/onStop
 * read to decide on the interstitial on return and on the delayed popup (rate dialog or ad).
 */
public abstract class AdBaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities between onStart and onStop.
     */
    private int startedCount = 0;
    /**
     * Set when the last started activity stops, cleared by the next prepareStart.
     */
    private boolean inBackground = false;
    /**
     * True from prepareStart of a start that brings the app back from the background, until the
     * start turns out to be a returned result or the app goes to the background again.
     */
    private boolean returning = false;
    private boolean adsEnabled = true;
    private Activity lastStarted;
    /**
     * The splash activity while it exists; it shows its own ad, so no interstitial goes over it.
     */
    private WeakReference<Activity> splashActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Turns the interstitial on return on or off for the whole app.
     */
    public void setAdsEnabled(boolean enabled) {
        this.adsEnabled = enabled;
    }

    /**
     * Called by the splash activity from its onStart.
     */
    public void onSplashStarted() {
        splashActivity = new WeakReference<>(lastStarted);
    }

    /**
     * Start of the onStart step: notes whether this start brings the app back from the
     * background.
     */
    public void prepareStart() {
        returning = inBackground;
        inBackground = false;
    }

    /**
     * End of the onStart step.
     */
    public void finishStart() {
    }

    /**
     * The start came back from an activity result (camera, picker, login app...), so it is not a
     * return of the user and nothing is delayed for it.
     */
    public void onResultReturned() {
        returning = false;
    }

    /**
     * True when this start brought the app back from the background.
     */
    public boolean isDelayPopupNeeded() {
        return returning;
    }

    /**
     * True while the splash activity, which shows its own ad, exists.
     */
    public boolean isAdShowing() {
        return splashActivity != null && splashActivity.get() != null;
    }

    /**
     * An interstitial may show when ads are on and the app is coming back from the background.
     */
    public boolean canShowInterstitial() {
        return adsEnabled && returning;
    }

    /**
     * True when no activity of the app is started any more, i.e. the top-most one has stopped.
     */
    public boolean isTopMostStopped() {
        return startedCount <= 0;
    }

    /**
     * True when the app has just gone to the background.
     */
    public boolean isEntryBackground() {
        return inBackground;
    }

    /**
     * Drops the pending return state when the app goes to the background.
     */
    public void resetDelayRunnable() {
        returning = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        lastStarted = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount <= 0) {
            startedCount = 0;
            inBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (lastStarted == activity) {
            lastStarted = null;
        }
        if (splashActivity != null && splashActivity.get() == activity) {
            splashActivity = null;
        }
    }
}
