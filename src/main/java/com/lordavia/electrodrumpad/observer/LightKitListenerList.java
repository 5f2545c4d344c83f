package com.lordavia.electrodrumpad.observer;

import com.bytedance.sdk.commonsdk.biz.proguard.f6.a;
import com.lordavia.electrodrumpad.entity.LightKitBean;

import java.util.ArrayList;
import java.util.List;

public class LightKitListenerList {
    List<a> listeners = new ArrayList<>();
    public LightKitListenerList() {

    }

    public void addListener(a listener)
    {
        listeners.add(listener);
    }
    public void removeListener(a listener)
    {
        listeners.remove(listener);
    }

    /**
     * Listeners are called in the order they were added; adding or removing one from inside a
     * callback makes the for-each throw ConcurrentModificationException.
     */
    public void notifyKitChanged(LightKitBean kitBean,int position)
    {
        for(a listener:listeners)
            listener.a(kitBean,position);
    }

}
