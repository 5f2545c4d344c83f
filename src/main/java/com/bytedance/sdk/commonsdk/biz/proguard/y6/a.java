package com.bytedance.sdk.commonsdk.biz.proguard.y6;

import android.net.Uri;

/**
 * An audio player: plays a file path, a Uri or raw PCM, and reports its state and progress.
 */
public interface a {
    /** Seeks to ms milliseconds. */
    void a(int ms);

    /** Plays the audio at uri. */
    void b(Uri uri);

    /** Plays raw PCM from path with the given encoding, frame size and sample rate. */
    void c(String path, int encoding, int bytesPerFrame, int sampleRate);

    /** Sets the state listener. */
    void d(b listener);

    /** Sets the progress listener (null for none). */
    void e(a_2 progressListener);

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    void pause();

    void release();

    void seekTo(int ms);

    void setDataSource(String path);

    void setVolume(float left, float right);

    void start();

    void stop();

    /** Receives each change of the playback state. */
    interface b {
        void a(com.bytedance.sdk.commonsdk.biz.proguard.z6.a state);
    }

    /** Receives the playback position in milliseconds. */
    interface a_2 {
        void a(int currentMs);
    }
}
