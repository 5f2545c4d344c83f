package com.bytedance.sdk.commonsdk.biz.proguard.tracker;

import com.bytedance.sdk.commonsdk.biz.proguard.analyze.BaseAnalyzeService;
import com.lordavia.analyze.LoginPlatform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event-tracking dispatcher: passes each event to every registered analytics back-end.
 * Events sent before a back-end is registered (the user has not agreed yet) are dropped.
 */
public class EventTracker {
    private static EventTracker instance;
    private final List<BaseAnalyzeService> services = new CopyOnWriteArrayList<>();

    private EventTracker() {
    }

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /** Adds a back-end; adding the same one twice has no effect. */
    public void register(BaseAnalyzeService service) {
        if (service != null && !services.contains(service)) {
            services.add(service);
        }
    }

    /** Event with {key, value} pairs. */
    public void logEventWithParams(String eventId, String[]... keyValues) {
        for (BaseAnalyzeService service : services) {
            service.logEventWithParams(eventId, keyValues);
        }
    }

    /** Event with one key and value. */
    public void logEvent(String eventId, String key, String value) {
        for (BaseAnalyzeService service : services) {
            service.logEvent(eventId, key, value);
        }
    }

    /** The user signed in through the given platform. */
    public void profileSignIn(LoginPlatform platform, String userId) {
        for (BaseAnalyzeService service : services) {
            service.profileSignIn(platform, userId);
        }
    }

    /** The user signed out. */
    public void profileSignOff(LoginPlatform platform) {
        for (BaseAnalyzeService service : services) {
            service.profileSignOff(platform);
        }
    }
}
