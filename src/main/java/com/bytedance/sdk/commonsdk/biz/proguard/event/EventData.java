package com.bytedance.sdk.commonsdk.biz.proguard.event;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event that an EventFilter is matched against: its id and its parameters.
 */
public class EventData {
    private final String eventId;
    private final Map<String, Object> params = new HashMap<>();

    public EventData(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
