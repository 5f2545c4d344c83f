/*
 * Routes one player API either to a MediaPlayer, for a path or Uri, or to an AudioTrackPlayer, for
 * raw PCM with a given encoding, frame size and rate; the useAudioTrack flag set by setDataSource,
 * b and c picks which. Each data-source call replaces state with a new object and calls
 * startPlayer, and the codes passed to state.h gate later calls through state.d(). Seeks made
 * before MediaPlayer is ready are kept in pendingSeekPosition and applied in onPrepared.
 * ProgressHandler reports the position to progressListener about once a second, until
 * notifyListener cancels it on code 4, 5 or 6.
 */
package com.lordavia.minionscore.audioplayer.impl;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lordavia.minionscore.utils.AppManager;
import com.lordavia.minionscore.utils.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 播放器，使用Android自带的MediaPlayer或AudioTrack进行播放
 */
public class MediaPlayerAudioPlayer implements com.bytedance.sdk.commonsdk.biz.proguard.y6.a {
    private String path;
    private Uri uri;

    protected static final int MSG_PROGRESS = 1;
    private b listener;
    private a_2 progressListener;

    private MediaPlayer mediaPlayer;
    private AudioTrackPlayer trackPlayer;
    private com.bytedance.sdk.commonsdk.biz.proguard.z6.a state;
    private Handler handler;

    private boolean useAudioTrack;
    private int encoding;
    private int bytesPerFrame;
    private int sampleRate;

    private

    int pendingSeekPosition = 0; //记录seek，准备好就执行

    public MediaPlayerAudioPlayer() {
        handler = new ProgressHandler(this);
    }

    /**
     * 设置数据源，准备好播放器
     *
     * @param path         数据源，可以是本地文件和http地址
     * @param useAudioTrack 是否使用AudiouTrack进行播放
     */
    private void prepareSource(String path, boolean useAudioTrack) {
        this.path = path;
        this.useAudioTrack = useAudioTrack;

        state = new com.bytedance.sdk.commonsdk.biz.proguard.z6.a();
        startPlayer();

    }

    /**
     * 通过Android原生播放器MediaPlayer 准备播放数据
     */
    private void prepareMediaPlayer() {
        // Any earlier player is released first, and path is checked before uri; with neither, the
        // IOException path reports code 6.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            if (path != null) {
                mediaPlayer.setDataSource(path);
            } else if (uri != null) {
                mediaPlayer.setDataSource(AppManager.getInstance().getContext(), uri);
            } else {
                throw new IOException("Unsupported playback format!");
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // pendingSeekPosition is applied on every prepare, so with no earlier seek
                    // playback begins at 0.
                    state.h(2);
                    mp.getDuration();
                    mp.seekTo(pendingSeekPosition);
                    notifyListener();
                }
            });

            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    state.h(5);
                    notifyListener();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    state.h(6);
                    notifyListener();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });

            // prepareAsync returns before preparing finishes, so code 1 is set here and onPrepared
            // sets 2 later.
            mediaPlayer.prepareAsync();//异步准备，完成后触发prepare回调

            //数据源设置成功
            state.h(1);
            notifyListener();
        } catch (IOException e) {
            e.printStackTrace();
            state.h(6);
            notifyListener();
        }
    }

    private void startPlayer() {
        //使用audiotrack播放pcm数据
        if (isUsingAudioTrack()) {
            trackPlayer = new AudioTrackPlayer(path, encoding, bytesPerFrame, sampleRate);
            //传递listener
            trackPlayer.setListener(listener);
            // The constructor already called initTrack, but listener was not set then; this second
            // call lets code 1 reach the listener.
            trackPlayer.initTrack();
        } else { //使用原生播放器
            prepareMediaPlayer();
        }
    }

    private boolean isPlayerReady() {
        if (mediaPlayer == null) {
            return false;
        }
        // Accepts codes 2 to 4 only, so a player still preparing (1) or at 5, 6 or 7 is treated as
        // not ready.
        return state.d() >= 2 && state.d() < 5;
    }

    private boolean isUsingAudioTrack() {
        return useAudioTrack;
    }

    private void notifyListener() {
        if ((state.d() == 5 || state.d() == 6 || state.d() == 4)
                && handler.hasMessages(MSG_PROGRESS)) {
            handler.removeMessages(MSG_PROGRESS);//暂停状态并且在进行进度更新，暂停进度更新
        }
        if (listener != null) {
            com.bytedance.sdk.commonsdk.biz.proguard.z6.a copyState = new com.bytedance.sdk.commonsdk.biz.proguard.z6.a(state);

            copyState.f(this);
            listener.a(copyState);
        }
    }

    @Override
    public void a(int ms) {
        // Same routing as seekTo: the AudioTrack player seeks at once, a ready MediaPlayer seeks,
        // otherwise the position waits for onPrepared.
        if (isUsingAudioTrack()) {
            trackPlayer.seekToMs(ms);
        } else if (isPlayerReady()) {
            mediaPlayer.seekTo(ms);
        } else {
            pendingSeekPosition = ms;
        }
    }

    @Override
    public void b(Uri uri) {
        this.uri = uri;
        // prepareMediaPlayer checks path before uri, so a path left from an earlier setDataSource
        // is cleared here.
        this.path = null;
        this.useAudioTrack = false;
        state = new com.bytedance.sdk.commonsdk.biz.proguard.z6.a();
        startPlayer();
    }

    @Override
    public void c(String path, int encoding, int bytesPerFrame, int sampleRate) {
        // These are stored before prepareSource because startPlayer passes them to the
        // AudioTrackPlayer constructor.
        this.encoding = encoding;
        this.bytesPerFrame = bytesPerFrame;
        this.sampleRate = sampleRate;
        prepareSource(path, true);
    }

    @Override
    public void d(b listener) {
        this.listener = listener;
        //AudioTrack播放时同步传递listener
        if (isUsingAudioTrack()) {
            // The AudioTrack player notifies its own listener rather than calling this class's
            // notifyListener, so it needs the same listener.
            trackPlayer.setListener(this.listener);
        }
    }

    @Override
    public void e(a_2 progressListener) {
        this.progressListener = progressListener;
        // A null progress listener also stops ProgressHandler at its next message; removing the
        // queued one ends the loop now.
        if (progressListener == null && handler.hasMessages(MSG_PROGRESS)) {
            handler.removeMessages(MSG_PROGRESS);
        }
    }

    @Override
    public int getCurrentPosition() {
        if (isUsingAudioTrack()) {
            return trackPlayer.getPositionMs();
        } else {
            if (mediaPlayer == null) {
                return 0;
            } else {
                return mediaPlayer.getCurrentPosition();
            }
        }
    }

    @Override
    public int getDuration() {
        if (isUsingAudioTrack()) {
            return trackPlayer.getDurationMs();
        } else {
            if (mediaPlayer == null) {
                return 0;
            } else {
                return mediaPlayer.getDuration();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        if (isUsingAudioTrack()) {
            if (trackPlayer == null) {
                return false;
            }
            return trackPlayer.isPlayingState();
        } else {
            if (mediaPlayer == null) {
                return false;
            }
            if (isPlayerReady()) {
                return mediaPlayer.isPlaying();
            }
        }
        return false;
    }

    @Override
    public void pause() {
        if (isUsingAudioTrack()) {
            trackPlayer.pausePlayback();
        } else {
            if (isPlayerReady()) {
                mediaPlayer.pause();
                state.h(4);
                notifyListener();
            }
        }
    }

    @Override
    public void release() {
        if (isUsingAudioTrack()) {
            trackPlayer.release();
            trackPlayer = null;
        } else {
            if (mediaPlayer != null) {
                // reset runs before release on the MediaPlayer path; trackPlayer is nulled on the
                // other so isPlaying and ProgressHandler see no player.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public void seekTo(int ms) {
        Logger.debug("seekTo :" + ms);
        if (isUsingAudioTrack()) {
            trackPlayer.seekToMs(ms);
        } else if (isPlayerReady()) {
            mediaPlayer.seekTo(ms);
        } else {
            pendingSeekPosition = ms;
        }
    }

    @Override
    public void setDataSource(String path) {
        prepareSource(path, false);
    }

    @Override
    public void setVolume(float left, float right) {
        if (isUsingAudioTrack()) {
            trackPlayer.setVolume(left, right);
        } else if (isPlayerReady()) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public void start() {

        if (isUsingAudioTrack()) {
            // The AudioTrack player reports its own codes to the listener, so only the local state
            // is updated here.
            trackPlayer.resume();
            state.h(3);
        } else {
            // Returns while code is below 2 (not yet prepared) or 6.
            if (mediaPlayer == null || state.d() < 2 || state.d() == 6) {
                return;
            }
            if (handler.hasMessages(MSG_PROGRESS)) {//在进行时间进度更新，移除查询进度的任务，简单讲就是清空之前的查询进度的操作
                handler.removeMessages(MSG_PROGRESS);
            }
            // An immediate message makes the first progress report happen at once; later ones are
            // delayed by ProgressHandler.
            handler.sendEmptyMessage(MSG_PROGRESS); //发送查询进度的任务，实际上就是更新进度 刚刚恢复第一次马上执行，后面就根据频率delay
            // After MediaPlayer.stop a player must be prepared again before start, so code 7
            // triggers a synchronous prepare.
            if (state.d() == 7) { //如果已经是在停止状态,要重新准备
                try {
                    // A prepare failure is logged and reported as an error.
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    Logger.warn("start() mediaPlayer.prepare() error", e);
                    state.h(6);
                    notifyListener();
                    return;
                }
            }
            mediaPlayer.start();
            state.h(3);
            notifyListener();
        }
    }

    @Override
    public void stop() {
        // A second stop is ignored, so the listener gets code 7 only once.
        if (state.d() == 7) {
            return;
        }
        if (isUsingAudioTrack()) {
            trackPlayer.stopPlayback();
        } else {
            mediaPlayer.stop();
        }
        state.h(7);
        notifyListener();
    }


    /**
     * Bound to the looper of the thread that builds the player; the weak reference keeps queued
     * messages from holding the player alive.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<MediaPlayerAudioPlayer> owner;

        public ProgressHandler(MediaPlayerAudioPlayer owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS) {
                if (owner.get() == null) {//弱引用
                    return;
                }
                MediaPlayerAudioPlayer reference = owner.get();
                if (reference.progressListener == null) {//判断是否需要更新界面上的进度条
                    return;
                }

                int position;
                if (reference.isUsingAudioTrack()) {
                    if (reference.trackPlayer == null) {
                        return;
                    }
                    position = reference.trackPlayer.getPositionMs();
                } else {
                    if (reference.mediaPlayer == null) {
                        return;
                    }
                    position = reference.mediaPlayer.getCurrentPosition();
                }
                reference.progressListener.a(position);
                // The delay lines reports up with whole seconds, e.g. position 2350 ms gives 650
                // ms, so the next report falls near 3000.
                sendEmptyMessageDelayed(MSG_PROGRESS, 1000 - (position % 1000));
            }
        }
    }


}
