/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx): not served by any package
 * registry. It starts at once and has no content: its drama home widget is a plain placeholder list.
 */
package com.bytedance.sdk.djx;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.djx.model.DJXError;

/**
 * Entry point of the SDK: init, start and the widget factory.
 */
public final class DJXSdk {
    private static final IDJXWidgetFactory FACTORY = new IDJXWidgetFactory();
    private static boolean inited;

    private DJXSdk() {
    }

    public static void init(Application application, String configName, DJXSdkConfig config) {
        inited = true;
    }

    /**
     * Reports the start on the main thread after the call, as the SDK does: it succeeds once init
     * has been called.
     */
    public static void start(final StartListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStartComplete(inited, inited ? "success" : "not inited", inited ? null : new DJXError(-1, "not inited"));
                }
            }
        });
    }

    /**
     * The widget factory, or null before init.
     */
    public static IDJXWidgetFactory factory() {
        return inited ? FACTORY : null;
    }

    public interface StartListener {
        void onStartComplete(boolean success, String message, DJXError error);
    }
}
