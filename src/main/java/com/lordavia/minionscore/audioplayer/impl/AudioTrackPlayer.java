/*
 * Plays a raw PCM file through a streaming AudioTrack. The constructor computes the duration and
 * builds the track; resume starts a background thread that skips startOffset frames, then reads
 * the file in 1600-byte blocks and writes them to the track. Pause, stop and seek work through
 * volatile flags and writeLock, which the writer waits on while paused; stopPlayback joins that
 * thread before flushing. Each change passes a numeric code to playbackState.h, and notifyListener
 * forwards it to listener.
 */
package com.lordavia.minionscore.audioplayer.impl;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import com.lordavia.minionscore.audioplayer.PcmBufferCalculator;
import com.lordavia.minionscore.utils.AppManager;
import com.lordavia.minionscore.utils.Logger;

import java.io.File;
import java.io.FileInputStream;

/**
 * 使用AudioTrack方式原生播放pcm数据, 支持指定偏移时间进行播放
 */

public class AudioTrackPlayer {
    private AudioTrack track;
    private Thread playThread;
    private String filePath;

    private int encoding = AudioFormat.ENCODING_PCM_16BIT;
    private int bytesPerFrame = 1;
    private int sampleRate = 44100;
    private volatile boolean stopRequested = false;
    private volatile boolean pauseRequested = false;
    private final Object pauseLock = new Object();
    private final Object writeLock = new Object();

    private boolean releaseRequested = false;

    private boolean running = false;
    private int startOffset = 0;
    private com.bytedance.sdk.commonsdk.biz.proguard.y6.a.b listener;
    private byte[] buffer = new byte[1600]; //留足buffer大小
    private long pendingSeek = -1;
    private int durationMs;
    private int fileLength;
    private com.bytedance.sdk.commonsdk.biz.proguard.z6.a playbackState;

    /**
     * A missing or null path reports code 6 and returns early, leaving filePath and track unset;
     * listener cannot have been set yet, so that notify posts nothing.
     */
    public AudioTrackPlayer(String filePath, int encoding, int bytesPerFrame, int hertz) {
        if (filePath == null || !new File(filePath).exists()) {
            playbackState = new com.bytedance.sdk.commonsdk.biz.proguard.z6.a();
            playbackState.h(6);
            notifyListener();
            return;
        }

        fileLength = (int) new File(filePath).length();
        playbackState = new com.bytedance.sdk.commonsdk.biz.proguard.z6.a();

        this.filePath = filePath;
        this.encoding = encoding;
        this.bytesPerFrame = bytesPerFrame;
        this.sampleRate = hertz;
        // Duration in ms is bytes ÷ bytes per frame ÷ frames per second × 1000, e.g. 882000 bytes
        // at 2 bytes per frame and 44100 Hz gives 10000 ms.
        durationMs = (int) (fileLength * 1000.0 / bytesPerFrame / hertz);

        initTrack();
    }

    private void startPlayback() {
        Log.d("AudioTrackPlayTask", "play");
        track.play();
        startWriting();
    }

    public void startWriting() {
        // running is set inside the thread and cleared in its finally block, so this only guards
        // against starting while a writer is already alive.
        if (running)
            return;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                running = true;
                File file = new File(filePath);
                System.out.println(file.length());
                FileInputStream fstream = null;
                try {
                    fstream = new FileInputStream(file);
                    //跳过指定的帧
                    fstream.skip(startOffset * bytesPerFrame);
                    int length = 0;
                    playbackState.h(3);
                    notifyListener();
                    // The loop ends at end of file (read returns -1) or when either flag is set;
                    // in streaming mode track.write blocks until the data fits, so playback speed
                    // paces this loop.
                    while ((length = fstream.read(buffer)) >= 0 && !stopRequested && !releaseRequested) {
                        if (pauseRequested) {  // pause
                            Logger.debug(" syncPaused.wait()");
                            // pausePlayback sets pauseRequested; the writer then sleeps here until
                            // resume or stopPlayback calls notifyAll on writeLock.
                            synchronized (writeLock) {
                                writeLock.wait();
                            }
                            Logger.debug(" syncPaused.notify()");
                        }

                        //从暂停中恢复
                        if (pauseRequested) {
                            pauseRequested = false;
                            playbackState.h(3);
                            notifyListener();
                        }

                        if (pendingSeek > 0) {
                            pendingSeek = -1;
                        }
                        Logger.debug("write pcm data");
                        track.write(buffer, 0, length);//将数据存入AudioTrack
                    }
                    Logger.debug("write data end lenght:" + length + ",isStop:" + stopRequested + ",isRelease:" + releaseRequested);
                    // Three exits: a stop keeps the track for a later restart (code 7), a release
                    // frees it, and end of file stops it (code 5). startOffset is reset afterwards
                    // so the next run begins at the file start.
                    if (stopRequested) {
                        fstream.close();
                        playbackState.h(7);
                    } else if (releaseRequested) {
                        fstream.close();
                        track.release();
                        track = null;
                        playbackState.h(5);
                    } else {
                        fstream.close();
                        track.stop();
                        playbackState.h(5);
                    }
                    startOffset = 0;
                    notifyListener();
                } catch (Exception e) {
                    Log.w("LordaViaMediaPlayer", e);
                    if (fstream != null) {
                        try {
                            fstream.close();
                        } catch (Exception ignored) {
                        }
                    }
                    playbackState.h(6);
                    notifyListener();
                } finally {
                    running = false;
                }
            }
        });
        playThread.start();
    }

    /**
     * 设置播放的起始位置
     */
    public void seekToMs(int positionMs) {
        // The playing check is taken before stopPlayback, which changes the code and would
        // otherwise hide whether to resume.
        boolean isPlaying = isPlayingState();
        stopPlayback();//跳到指定位置就要清除track

        // Milliseconds become frames at sampleRate per second, e.g. 2500 ms at 44100 Hz is 110250
        // frames, clamped to the total frame count.
        startOffset = (int) (positionMs * (sampleRate / 1000.0));
        if (startOffset > fileLength / bytesPerFrame) {
            startOffset = fileLength / bytesPerFrame;
        }
        // The marker counts frames the track will actually receive, i.e. those after startOffset,
        // less one; e.g. 441000 total frames and offset 110250 give 330749.
        track.setNotificationMarkerPosition(fileLength / bytesPerFrame - startOffset - 1);
        if (isPlaying) {
            resume();
        }
    }

    /**
     * 设置进度监听器
     */
    public void setListener(com.bytedance.sdk.commonsdk.biz.proguard.y6.a.b listener) {
        this.listener = listener;
    }

    public void setVolume(float n, float n2) {
        // From API 21 a single gain is applied to all channels and the second value is ignored;
        // older versions take separate left and right gains.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            track.setVolume(n);
        } else {
            track.setStereoVolume(n, n2);
        }

    }

    public void resume() {
        // Cleared first so a new writer thread does not leave its loop at once on a stop flag left
        // from stopPlayback.
        stopRequested = false;
        if (playbackState.d() == 0) {//当前不在播放状态
            startPlayback();
        } else if (playbackState.d() == 7) {//当前在停止状态
            track.play();
            startWriting();
        } else if (playbackState.d() == 4) {//之前是暂停状态 直接恢复之前的数据 也就是解除阻塞
            track.play();
            synchronized (writeLock) {
                writeLock.notifyAll();
            }
        } else {//其他状态直接开始播放
            startPlayback();
        }
    }

    public void stopPlayback() {
        // Acts only for code 3 or 4; otherwise no writer is active and nothing is reported.
        if (isPlayingState() || playbackState.d() == 4) {
            Log.d("AudioTrackPlayTask", "stop");

            stopRequested = true;
            // A paused writer is woken so that it can see stopRequested and end; join would
            // otherwise wait forever.
            synchronized (writeLock) {
                writeLock.notifyAll();
            }
            track.pause();
            track.stop();
            if (playThread != null) {
                try {
                    playThread.join();
                } catch (InterruptedException mInterruptedException) {
                }

                playThread = null;
            }
            // Flush runs only after the writer has ended, so no block is written after the queued
            // data is dropped.
            track.flush();
            playbackState.h(7);
            notifyListener();
        }
    }

    public int getPositionMs() {
        // The track's head counts frames played since writing restarted, so startOffset is added
        // back, e.g. (110250 + 44100) × 1000 / 44100 = 3500 ms.
        return (int) ((startOffset + track.getPlaybackHeadPosition()) * (1000.0 / sampleRate));
    }

    public int getDurationMs() {
        return durationMs;
    }

    public void initTrack() {
        // Called again after the constructor's call; the track made there is freed first.
        if (track != null) {
            track.release();
        }
        track = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                encoding,
                PcmBufferCalculator.computeBufferSize(sampleRate, PcmBufferCalculator.PcmFormat.PCM_16BIT),
                AudioTrack.MODE_STREAM);
        // The marker sits on the last frame of the file, so onMarkerReached fires when playback
        // reaches the end.
        track.setNotificationMarkerPosition(fileLength / bytesPerFrame - 1);
        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

            @Override
            public void onMarkerReached(AudioTrack track) {
                // on completion
                stopPlayback();
                if (listener != null) {
                    playbackState.h(5);
                    notifyListener();
                }
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {
            }

        });
        track.setStereoVolume(1f, 1f);
        playbackState.h(1);
        notifyListener();
    }

    /**
     * The runnable builds its new object from playbackState when it runs, not when it is posted,
     * so it reflects the code at that moment.
     */
    private void notifyListener() {
        if (listener != null) {
            AppManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.a(new com.bytedance.sdk.commonsdk.biz.proguard.z6.a(playbackState));
                }
            });
        }
    }

    public boolean isPlayingState() {
        return playbackState.d() == 3;
    }

    public void pausePlayback() {
        Log.d("AudioTrackPlayTask", "pause");

        if (playbackState.d() == 3) {
            // The flag is set before track.pause, so the writer waits at its next iteration once
            // its current blocking write returns.
            pauseRequested = true;
            track.pause();
            playbackState.h(4);
            notifyListener();
        }
    }

    public void release() {
        Log.d("AudioTrackPlayTask", "release");

        stopPlayback();
        track.release();
    }

}
