package com.umeng.message;

import android.content.Context;

import com.bytedance.sdk.commonsdk.biz.proguard.push.PushMessageHandler;

/**
 * Stand-in for Umeng push's PushAgent (com.umeng.umsdk:push, not served). There is no push service here: a message
 * comes from the host (receive), and the SDK hands each message it receives to the handler that the app set.
 */
public class PushAgent {
    private static PushMessageHandler handler;
    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void setMessageHandler(PushMessageHandler messageHandler) {
        handler = messageHandler;
    }

    /** A message (the push service's JSON) received; nothing happens until the app has set its handler. */
    public void receive(String message) {
        if (handler != null) {
            handler.showNotification(context, message);
        }
    }
}
