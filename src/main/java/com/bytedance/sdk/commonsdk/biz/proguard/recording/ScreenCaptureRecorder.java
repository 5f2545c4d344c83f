/*
 * Records the device screen and microphone to a temp file while the object exists. The constructor
 * does all of the setup: it reads the display size, gets a MediaProjection from the permission
 * result, prepares a MediaRecorder writing H.264 video and AAC audio in a 3GPP container, mirrors
 * the screen into a virtual display drawing on the recorder's surface, and starts recording.
 * stopRecord releases the display, recorder and projection in that order. getOutputFile returns
 * the file being written.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.recording;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lordavia.minionsaudioengine.AudioFileUtils;
import com.lordavia.minionscore.utils.AppManager;
import com.lordavia.minionscore.utils.Logger;

import java.io.File;
import java.io.IOException;

@TargetApi(21)
public class ScreenCaptureRecorder {

    private MediaProjection mediaProjection;
    private int bitrate;
    private int width;
    private int height;
    /**
     * Requested frames per second; it is never changed after construction.
     */
    private int frameRate = 30;
    private MediaRecorder recorder;
    private Context context;
    private VirtualDisplay virtualDisplay;
    private File outputFile;
    /**
     * Capture start time in milliseconds, used only to build a unique output file name.
     */
    private long startTime;

    public ScreenCaptureRecorder(Context context, int resultCode, Intent intent) {
        this.context = context;
        // Metrics must be read first because prepareRecorder uses width, height and bitrate.
        initDisplayMetrics();
        final MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null) {
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, intent);
            startTime = System.currentTimeMillis();
            prepareRecorder();
            // When prepare failed there is no virtual display and no recording, but the projection
            // is still held, so stopRecord should still be called.
            if (recorder == null) {
                return;
            }
            // The recorder's surface can be obtained only after prepare succeeds; the display uses
            // the full screen size at density 1.
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCacher",
                    width, height, 1,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    recorder.getSurface(), null, null);

            recorder.start();
        }
    }

    /**
     * 准备视频录制
     */
    private void prepareRecorder() {
        // The name has the form "video_<millis>.temp", so two recorders started in the same
        // millisecond would share a file.
        final String recordName = "video_" + startTime + ".temp";
        outputFile = new File(AudioFileUtils.getRecordTempDir(AppManager.getInstance().getContext()), recordName);

        recorder = new MediaRecorder();
        // MediaRecorder requires its sources before the output format, and the size, encoders and
        // bitrate after it; reordering these calls throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(outputFile.getAbsolutePath());
        recorder.setVideoSize(width, height);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncodingBitRate(bitrate);
        recorder.setVideoFrameRate(frameRate);
        try {
            recorder.prepare();
        } catch (IllegalStateException | IOException e) {
            Logger.error("ScreenCaptureRecord initMediaRcorder error.", e);
            // On failure the recorder is released and nulled, which is the signal the constructor
            // checks.
            recorder.release();
            recorder = null;
        }
    }

    private void initDisplayMetrics() {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager, width, height and bitrate stay 0.
        if (windowManager == null) return;
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Three bits per pixel per second, for example 1080 × 1920 gives 6,220,800 bps.
        bitrate = 3 * width * height;
    }

    public File getOutputFile() {
        // Null when the MediaProjectionManager was unavailable, since prepareRecorder never ran.
        return outputFile;
    }

    public void stopRecord() {
        try {
            if (virtualDisplay != null) {
                // The display is released first so that no more frames reach the recorder's
                // surface.
                virtualDisplay.release();
            }

            if (recorder != null) {
                recorder.setOnErrorListener(null);
                try {
                    // MediaRecorder.stop throws RuntimeException when no valid data was recorded;
                    // it is caught so that reset and release still run.
                    recorder.stop();
                } catch (RuntimeException e) {
                    Logger.error("ScreenCaptureRecord stopRecord error.", e);
                }
                recorder.reset();
                recorder.release();
                recorder = null;
            }

            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
        } catch (Exception e) {
            Logger.error("ScreenCaptureRecord stopRecord error.", e);
        }
    }
}
