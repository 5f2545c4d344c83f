package com.lordavia.viewrecorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A FrameLayout whose content must not appear in a view recording (record buttons, menus): every
 * instance on screen is hidden while a recording runs and shown again when it ends. The static
 * calls may come from any thread; the views change on the main thread.
 */
public class ForbidViewRecordLayout extends FrameLayout {
    private static final List<WeakReference<ForbidViewRecordLayout>> INSTANCES = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean recording;
    private boolean hiddenForRecord;

    public ForbidViewRecordLayout(Context context) {
        super(context);
        register();
    }

    public ForbidViewRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        register();
    }

    public ForbidViewRecordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        register();
    }

    private void register() {
        synchronized (INSTANCES) {
            INSTANCES.add(new WeakReference<>(this));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A layout shown during a recording starts hidden.
        if (recording) {
            hideForRecord();
        }
    }

    /**
     * Hides the layout if it is showing, and remembers to show it again at the end.
     */
    private void hideForRecord() {
        if (getVisibility() == View.VISIBLE) {
            hiddenForRecord = true;
            setVisibility(View.INVISIBLE);
        }
    }

    public static void beginRecord() {
        setRecording(true);
    }

    public static void endRecord() {
        setRecording(false);
    }

    public static void onRecordStart() {
        setRecording(true);
    }

    public static void onRecordEnd() {
        setRecording(false);
    }

    public static void hideForbidViews() {
        setRecording(true);
    }

    public static void showForbidViews() {
        setRecording(false);
    }

    private static void setRecording(final boolean value) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                recording = value;
                synchronized (INSTANCES) {
                    Iterator<WeakReference<ForbidViewRecordLayout>> it = INSTANCES.iterator();
                    while (it.hasNext()) {
                        ForbidViewRecordLayout layout = it.next().get();
                        if (layout == null) {
                            it.remove();
                        } else {
                            if (value) {
                                layout.hideForRecord();
                            } else if (layout.hiddenForRecord) {
                                layout.hiddenForRecord = false;
                                layout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }
}
