package com.bytedance.sdk.commonsdk.biz.proguard.h6;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The app's toast helper: shows a short or long toast from a string resource or a text,
 * always on the main thread (callers may be on a worker thread).
 */
public final class i {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private i() {
    }

    /** Shows a short toast with the string resource {@code resId}. */
    public static void a(Context context, int resId) {
        b(context, resId, Toast.LENGTH_SHORT);
    }

    /** Shows a toast with the string resource {@code resId} for {@code duration} (Toast.LENGTH_*). */
    public static void b(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        d(context, context.getString(resId), duration);
    }

    /** Shows a short toast with {@code text}. */
    public static void c(Context context, String text) {
        d(context, text, Toast.LENGTH_SHORT);
    }

    /** Shows a toast with {@code text} for {@code duration} (Toast.LENGTH_*). */
    public static void d(Context context, final String text, final int duration) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        final Context target = app != null ? app : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(target, text, duration).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(target, text, duration).show();
                }
            });
        }
    }
}
