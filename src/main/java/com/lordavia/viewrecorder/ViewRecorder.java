/*
 * Records a live View into a video by subclassing MediaRecorder: after start, a Runnable on the
 * main looper draws the view into the recorder's input surface once per frame interval and
 * reschedules itself. The drawing flag gates that loop: start and resume set it and post the task,
 * while pause, stop, reset and release clear it and remove the task. The started flag pairs each
 * successful start with at most one onCancelled, sent from stop or reset. The video size and frame
 * rate are captured from their setters so frames can be scaled and paced.
 */
package com.lordavia.viewrecorder;

import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.lordavia.minionscore.utils.Logger;

/**
 * A MediaRecorder that records a View: set the video source to SURFACE, configure it as usual,
 * name the view with setRecordedView, and while it records the view is drawn into the
 * recorder's input surface at the video frame rate, on the main thread.
 */
public class ViewRecorder extends MediaRecorder {

    /**
     * onStart when the first frame is on its way, onCancelled when the recording ends (stop or
     * reset).
     */
    public interface StateCallback {
        /**
         * Called on the thread that called start, only after super.start succeeded and the first
         * frame has been posted.
         */
        void onStart();

        /**
         * Called from stop, even when super.stop throws, or from reset, and only once per
         * successful start because ended clears the started flag first.
         */
        void onCancelled();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View recordedView;
    private StateCallback stateCallback;
    /**
     * Taken from getSurface only after super.start returns, so a start that throws leaves no
     * surface and no drawing.
     */
    private Surface surface;
    /**
     * Stays at 30 unless a positive rate is passed to setVideoFrameRate; it sets both the pacing
     * and the divisor in frameTask.
     */
    private int frameRate = 30;
    private int videoWidth;
    private int videoHeight;
    /**
     * Read by frameTask on each run, so clearing it ends the loop even if one run is already
     * queued.
     */
    private boolean drawing;
    /**
     * Keeps a reset after a stop, or a second stop, from sending onCancelled twice.
     */
    private boolean started;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!drawing) {
                return;
            }
            long begin = System.currentTimeMillis();
            drawFrame();
            // The draw time is subtracted from the frame interval; at 30 fps the interval is 1000
            // / 30 = 33 ms, so a 10 ms draw schedules the next run in 23 ms, and a 40 ms draw
            // gives -7, clamped to 0.
            long delay = 1000L / frameRate - (System.currentTimeMillis() - begin);
            mainHandler.postDelayed(this, Math.max(0, delay));
        }
    };

    public void setRecordedView(View view) {
        this.recordedView = view;
    }

    public void setStateCallback(StateCallback callback) {
        this.stateCallback = callback;
    }

    @Override
    public void setVideoFrameRate(int rate) throws IllegalStateException {
        super.setVideoFrameRate(rate);
        if (rate > 0) {
            frameRate = rate;
        }
    }

    @Override
    public void setVideoSize(int width, int height) throws IllegalStateException {
        super.setVideoSize(width, height);
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
        surface = getSurface();
        started = true;
        startDrawing();
        if (stateCallback != null) {
            stateCallback.onStart();
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        // The loop is stopped before super.pause, and restarted only after super.resume, so no
        // frame is drawn while the recorder is paused.
        stopDrawing();
        super.pause();
    }

    @Override
    public void resume() throws IllegalStateException {
        super.resume();
        startDrawing();
    }

    @Override
    public void stop() throws IllegalStateException {
        stopDrawing();
        // ended runs in finally so listeners learn the recording ended even when super.stop
        // throws.
        try {
            super.stop();
        } finally {
            ended();
        }
    }

    @Override
    public void reset() {
        stopDrawing();
        super.reset();
        ended();
    }

    @Override
    public void release() {
        stopDrawing();
        super.release();
    }

    private void ended() {
        if (started) {
            started = false;
            if (stateCallback != null) {
                stateCallback.onCancelled();
            }
        }
    }

    private void startDrawing() {
        drawing = true;
        // Removing any queued run first keeps a single loop alive; without it, two resumes in a
        // row would post two loops and double the frame rate.
        mainHandler.removeCallbacks(frameTask);
        mainHandler.post(frameTask);
    }

    private void stopDrawing() {
        drawing = false;
        mainHandler.removeCallbacks(frameTask);
    }

    /**
     * Draws the view, scaled to the video size, into the next frame of the input surface.
     */
    private void drawFrame() {
        // A view not laid out yet has width or height 0, which would divide by zero in the scale
        // below, so the frame is skipped and the loop keeps running.
        if (recordedView == null || surface == null || !surface.isValid()
                || recordedView.getWidth() == 0 || recordedView.getHeight() == 0) {
            return;
        }
        Canvas canvas = null;
        try {
            // lockHardwareCanvas exists from API 23 (M) on; older devices use the software
            // lockCanvas.
            canvas = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? surface.lockHardwareCanvas() : surface.lockCanvas(null);
            int width = videoWidth > 0 ? videoWidth : recordedView.getWidth();
            int height = videoHeight > 0 ? videoHeight : recordedView.getHeight();
            canvas.save();
            // If no video size was set, the view's own size is used and the scale is 1; a
            // 1080x1920 view in a 720x1280 video is scaled by 720 / 1080 = 0.667 on both axes.
            canvas.scale(width / (float) recordedView.getWidth(), height / (float) recordedView.getHeight());
            recordedView.draw(canvas);
            canvas.restore();
        } catch (RuntimeException e) {
            Logger.warn("ViewRecorder draw frame failed", e);
            // frameTask still reposts itself after drawFrame returns, but that next run exits at
            // its drawing check, so one failed frame ends the loop.
            stopDrawing();
        } finally {
            // Canvas stays null when locking threw, and only a canvas that was locked may be
            // unlocked and posted.
            if (canvas != null) {
                surface.unlockCanvasAndPost(canvas);
            }
        }
    }
}
