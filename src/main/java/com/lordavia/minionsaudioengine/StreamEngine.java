/*
 * Mixes several decoded audio tracks in real time into a temporary stereo 16-bit PCM file,
 * optionally alongside a view or screen video, and exports the result as WAV, MP3, M4A or a muxed
 * video. Starting a recording creates the EventHandler, wraps each tracker in an ElementTrack and
 * schedules a once-a-second MSG_TICK that raises targetFrames and starts or wakes recordLoop on
 * the shared executor. recordLoop writes one mixed 1024-byte block per step, waits when it reaches
 * targetFrames, and blocks on pauseLock while paused. endRecord fixes the final block count from
 * wall-clock time; exportRecording then converts the temp file and reports through the handler.
 */
package com.lordavia.minionsaudioengine;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.ibbhub.mp3recorderlib.utils.LameUtil;
import com.lordavia.minionsaudioengine.audioprocess.decorder.impl.RawDecoder;
import com.lordavia.minionsaudioengine.audioprocess.entiy.M4aHeader;
import com.lordavia.minionsaudioengine.audioprocess.entiy.WavHeader;
import com.lordavia.minionscore.utils.AppManager;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.viewrecorder.ViewRecorder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文件或流解码合成引擎
 */
public class StreamEngine {
    private static final String LOG_TAG = "ElectronicMusicPadsRecord";

    /**
     * Set by exportRecording; it receives the export result code and the output path (or null)
     * when EventHandler handles MSG_ERROR.
     */
    private RecorderListener.ErrorListener errorListener;
    /**
     * Target of MSG_SUCCESS and MSG_FAILED and of the ViewRecorder start and cancel callbacks.
     * endRecord overwrites it with its argument, so stop(), which passes null, leaves later
     * results with no listener.
     */
    private RecorderListener.ResultListener resultListener;
    /**
     * Created by startRecording or startVideoRecording on the calling thread's Looper.
     * beginRecording, recordLoop, exportRecording and the failure paths all obtain messages from
     * it, so it must exist before any of them runs.
     */
    private EventHandler handler;

    /**
     * Pairs the byte width of a PCM sample with the matching AudioFormat encoding; this class only
     * uses PCM_16BIT.
     */
    public enum PcmFormat {
        PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT), PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

        private int bytesPerSample;
        private int encoding;

        PcmFormat(int bytesPerSample, int encoding) {
            this.bytesPerSample = bytesPerSample;
            this.encoding = encoding;
        }

        public int getEncoding() {
            return encoding;
        }

        public int getBytesPerSample() {
            return bytesPerSample;
        }
    }

    private final static int CHANNEL_COUNT = 2;
    private final static int PCM_BYTES_PER_SAMPLE = PcmFormat.PCM_16BIT.getBytesPerSample();
    private final static int SAMPLE_RATE = 44100;
    /**
     * Size of one mixing block: 512 samples, or 256 stereo frames. Block counts throughout, such
     * as startBlock, targetFrames and endBlock, are in these units.
     */
    private final static int CHUNK_BYTES = 1024;
    /**
     * Blocks added per second by MSG_TICK. One block is 1024 / 2 / 2 = 256 frames, and 44100 / 256
     * truncates to 172, which is 44032 frames per tick. endRecord replaces the count with one
     * derived from wall-clock time, so this shortfall does not carry into the final length.
     */
    private final static int TICK_FRAMES = SAMPLE_RATE / (CHUNK_BYTES / CHANNEL_COUNT /
            PCM_BYTES_PER_SAMPLE);
    /**
     * Bounds for a mixed 16-bit sample. mixFrames clamps to them and lowers volumeGain when a sum
     * passes either one.
     */
    private final static int SAMPLE_MAX = Short.MAX_VALUE;
    private final static int SAMPLE_MIN = Short.MIN_VALUE;
    /**
     * Input-buffer wait in encodeM4a, in microseconds. The output dequeue there uses a hundredth
     * of it, 100 µs.
     */
    private final static int CODEC_TIMEOUT_US = 10000;
    public static final int LAME_QUALITY = 7;
    public static final int MP3_BITRATE = 128;
    /**
     * endTimeMs stays 0 until endRecord. A nonzero value both stops the tick chain and lets
     * recordLoop finish once it reaches targetFrames.
     */
    private long recordStartMs = 0, endTimeMs = 0;
    /**
     * Number of blocks recordLoop may write before it must wait. MSG_TICK adds TICK_FRAMES per
     * unpaused second and endRecord sets the final value, while the loop reads it from the
     * executor thread.
     */
    private AtomicInteger targetFrames = new AtomicInteger();
    /**
     * Path of the raw PCM file written by recordLoop. Any I/O failure there resets it to null,
     * which makes the loop post MSG_FAILED and exportRecording report a null path.
     */
    private String audioTempPath;
    /**
     * Tracks being mixed. Every access goes through elementsLock, because addLateElement,
     * setElementSample, setElementOffset and pause/resume touch it from caller threads while
     * recordLoop copies and prunes it on the executor thread.
     */
    private List<ElementTrack> elements = new ArrayList<>();
    private final Object elementsLock = new Object();
    /**
     * 辅助存放文件名
     */
    private String fileName;
    /**
     * 录制总暂停时间
     */
    private long pausedTotalMs = 0, pauseStartMs = 0;
    /**
     * 是否暂停
     */
    private boolean paused = false, stopped = false;
    private final Object pauseLock = new Object();
    /**
     * Running gain for mixFrames, kept across calls. It drops when a mixed sum clips and creeps
     * back toward 1.0 by 1/32 of the gap on each added sample.
     */
    private double volumeGain = 1.0;
    /**
     * Guards against a second recordLoop. ensureRecordingStarted flips it once, and nothing in
     * this class sets it back to false, so later calls only notify frameLock.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * recordLoop waits on this once it has written targetFrames blocks; ensureRecordingStarted
     * notifies it after each tick and from endRecord.
     */
    private final Object frameLock = new Object();
    /**
     * Trackers given to the constructor; startRecording and startVideoRecording turn each one into
     * an ElementTrack through addElements.
     */
    private final List<com.bytedance.sdk.commonsdk.biz.proguard.sound.LatencyTracker> tracks;
    private ViewRecorder viewRecorder;
    /**
     * Posts to handlerThread, so ViewRecorder setup, pause and resume run off the caller's thread.
     */
    private Handler recorderHandler;
    private HandlerThread handlerThread;
    private String videoTempPath;
    private View view;
    /**
     * When set, exportRecording copies this recorder's output instead of converting audio, and
     * addLateElement and setElementOffset do nothing.
     */
    public com.bytedance.sdk.commonsdk.biz.proguard.recording.ScreenCaptureRecorder screenRecorder;
    /**
     * computeBufferSize rounds buffer sizes up to a multiple of this many samples.
     */
    public static final int BLOCK_SAMPLES = 160;
    public static final int ERROR_CONVERSION = 2;

    public static final int ERROR_GENERIC = 1;

    public interface ResultCallback {
        void onResult(int error, String path);
    }

    /**
     * Audio-only constructor that leaves view and fileName null. startVideoRecord reads the view's
     * size, so video recording needs the other constructor.
     */
    StreamEngine(List<com.bytedance.sdk.commonsdk.biz.proguard.sound.LatencyTracker> tracks, RecorderListener.ResultListener resultListener) {
        this.resultListener = resultListener;
        this.tracks = tracks;
    }

    /**
     * Scales a block of interleaved 16-bit PCM and returns it, either the same array changed in
     * place or a new one. processTime and orgProcess are the byte offsets where the block starts
     * and ends in the whole stream. fadeInFinishTime is the offset where fade-out begins, and
     * fadeProcessMax is the fade length in bytes. fadeIFOIndex[0] and [1] count samples already
     * faded in and out. The caller's array carries them across blocks, so each file needs a fresh
     * int[2] and its blocks must arrive in order.
     */
    static byte[] applyFade(long processTime, long orgProcess, long fadeInFinishTime, int[] fadeIFOIndex, int fadeProcessMax, byte[] temp) {
        // Fade-in covers byte offsets below fadeProcessMax. If the block is longer than the fade,
        // only its first fadeProcessMax bytes are converted.
        if (processTime < fadeProcessMax) {
            //fadeIn
            byte[] orgBuf = temp;
            // A block longer than the fade has only its leading fadeProcessMax bytes ramped; the
            // rest keeps full level.
            if (orgBuf.length > fadeProcessMax) {
                orgBuf = new byte[fadeProcessMax];
                System.arraycopy(temp, 0, orgBuf, 0, fadeProcessMax);
            }
            // Native byte order is passed as the big-endian flag, matching how recordLoop wrote
            // the temp file.
            Short[] s = com.bytedance.sdk.commonsdk.biz.proguard.convert.ByteConverter.bytesToShorts(orgBuf, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
            short[] outp = new short[s.length];
            for (int i = 0; i < s.length; i++) {
                //0-1
                float gain = (fadeIFOIndex[0] * 0.9f / (fadeProcessMax / CHANNEL_COUNT) + 0.1f);
                outp[i] = (short) (s[i] * gain);
                fadeIFOIndex[0]++;
            }
            byte[] outPut = com.bytedance.sdk.commonsdk.biz.proguard.convert.ByteConverter.shortsToBytes(outp, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
            // When only a prefix was converted, the result is copied back over the front of temp;
            // otherwise the new array replaces temp. Either way, callers must use the return
            // value.
            if (outPut.length != temp.length) {
                System.arraycopy(outPut, 0, temp, 0, outPut.length);
            } else {
                temp = outPut;
            }
        } else if (processTime >= fadeInFinishTime) {
            //渐出
            byte[] orgBuf = temp;
            // In the fade-out branch, a long block has the ramp applied to its trailing
            // fadeProcessMax bytes.
            if (temp.length > fadeProcessMax) {
                orgBuf = new byte[fadeProcessMax];
                System.arraycopy(temp, temp.length - fadeProcessMax, orgBuf, 0, fadeProcessMax);
            }
            Short[] s = com.bytedance.sdk.commonsdk.biz.proguard.convert.ByteConverter.bytesToShorts(orgBuf, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
            short[] outp = new short[s.length];
            for (int i = 0; i < s.length; i++) {
                //1-0.1
                float gain = 1.0f - (fadeIFOIndex[1] / (float) (fadeProcessMax / CHANNEL_COUNT));
                // Floors the gain at 0.1, so the end is never fully silenced while the index keeps
                // growing past the ramp length. Example: with 2000 ramp samples, index 1900 gives
                // 0.05, which is raised to 0.1.
                if(gain<0.1){gain=0.1f;}
                outp[i] = (short) (s[i] * gain);
                fadeIFOIndex[1]++;
            }
            byte[] outPut = com.bytedance.sdk.commonsdk.biz.proguard.convert.ByteConverter.shortsToBytes(outp, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
            if (outPut.length != temp.length) {
                System.arraycopy(outPut, 0, temp, temp.length - outPut.length, outPut.length);
            } else {
                temp = outPut;
            }
        } else if (orgProcess > fadeInFinishTime) {
            //本段跨过渐出起点，只处理超出部分
            int leftLen = (int) (orgProcess - fadeInFinishTime);
            // The block straddles the fade-out start, so only its last orgProcess −
            // fadeInFinishTime bytes are ramped. Example: a 4096-byte block from offset 100000 to
            // 104096, with fade-out at 102000, ramps its last 2096 bytes.
            byte[] orgBuf = temp;
            if (temp.length > leftLen) {
                orgBuf = new byte[leftLen];
                System.arraycopy(temp, temp.length - leftLen, orgBuf, 0, leftLen);
            }
            Short[] s = com.bytedance.sdk.commonsdk.biz.proguard.convert.ByteConverter.bytesToShorts(orgBuf, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
            short[] outp = new short[s.length];
            for (int i = 0; i < s.length; i++) {
                //1-0.1
                float gain = (1.0f - (fadeIFOIndex[1] / (float) (fadeProcessMax / CHANNEL_COUNT)));
                if(gain<0.1){gain=0.1f;}
                outp[i] = (short) (s[i] * gain);
                fadeIFOIndex[1]++;
            }
            byte[] outPut = com.bytedance.sdk.commonsdk.biz.proguard.convert.ByteConverter.shortsToBytes(outp, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
            if (outPut.length != temp.length) {
                System.arraycopy(outPut, 0, temp, temp.length - outPut.length, outPut.length);
            } else {
                temp = outPut;
            }
        }
        return temp;
    }

    // 打印音视频轨道时长
    private void logTrackDurations(String filePath) throws IOException {
        // Logs the duration of each video and audio track in microseconds, as MediaFormat reports
        // it, or -1 when the format has no KEY_DURATION; other track types are skipped.
        MediaExtractor mediaExtractor = new MediaExtractor();
        mediaExtractor.setDataSource(filePath);
        MediaFormat mediaFormat = null;
        for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
            long videoDuration = -1;
            long audioDuration = -1;
            mediaFormat = mediaExtractor.getTrackFormat(i);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime != null) {
                // 视频时长
                if (mime.startsWith("video/")) {
                    if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        videoDuration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                    }
                    Logger.debug(filePath + " videoDuration:" + videoDuration);
                } else if (mime.startsWith("audio/")) {
                    if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        audioDuration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                    }
                    Logger.debug(filePath + " audioDuration:" + audioDuration);
                }
            }
        }
        mediaExtractor.release();
    }

    private int computeBufferSize() {
        // Determine good rate for writing data
        int sampleFormat = PcmFormat.PCM_16BIT.getEncoding();
        // Takes the larger of the device minimum for 44100 Hz mono 16-bit capture and 2 × 44100 /
        // 10 = 8820 bytes, so the result varies by device.
        final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, sampleFormat);

        int programBufferSize = PcmFormat.PCM_16BIT.getBytesPerSample() * SAMPLE_RATE / 10;

        // depending on SDK version the minimal buffer size contains more than 0.1 second
        if (minBufferSize > programBufferSize) {
            programBufferSize = minBufferSize;
        }

        //按 BLOCK_SAMPLES 个采样向上对齐
        int bytesPerSample = PcmFormat.PCM_16BIT.getBytesPerSample();
        // Rounds up to a whole number of BLOCK_SAMPLES samples. Example: 8820 bytes is 4410
        // samples, and 4410 % 160 = 90, so the result is (4410 + 160 − 90) × 2 = 8960 bytes. An
        // already aligned size is returned unchanged.
        int amountSamples = programBufferSize / bytesPerSample;
        int blocks = (amountSamples) % (BLOCK_SAMPLES);
        int programSize = 0;
        if (blocks != 0) {
            programSize = (amountSamples + (BLOCK_SAMPLES) - blocks) * bytesPerSample;
            return programSize;
        }
        return programBufferSize;
    }

    /**
     * Decodes byte pairs into samples multiplied by scale. It returns null for null input and
     * ignores a trailing odd byte. recordLoop passes each track's getVolume() as scale.
     */
    private static Short[] toScaledShorts(byte[] in, boolean decodeBigEndian, float scale) {
        if (in == null) {
            return null;
        }
        int n_out = in.length / PCM_BYTES_PER_SAMPLE;
        Short[] out = new Short[n_out];
        for (int i = 0; i < n_out; i++) {
            int idx = i * PCM_BYTES_PER_SAMPLE;
            short value = com.bytedance.sdk.commonsdk.biz.proguard.convert.ByteConverter.bytePairToShort(in[idx], in[idx + 1], decodeBigEndian);
            out[i] = (short) (value * scale);
        }
        return out;
    }

    /**
     * recordStartMs must be set before addElements, because each ElementTrack computes its start
     * block from it. The first tick comes after one second, so recordLoop does not start until
     * then unless endRecord starts it first.
     */
    private void beginRecording(List<com.bytedance.sdk.commonsdk.biz.proguard.sound.LatencyTracker> tracks) {
        recordStartMs = System.currentTimeMillis();
        addElements(tracks);
        //首个延时一秒
        targetFrames.set(0);
        handler.sendEmptyMessageDelayed(EventHandler.MSG_TICK, 1000);

    }

    /**
     * Mixes one block per source into 512 samples; every Short[] must hold at least that many,
     * which the 1024-byte chunks from readNextChunk provide. A single source is copied without
     * volumeGain. With several, each sample is added to the running sum, and the sum is multiplied
     * by volumeGain after every addition. Example: 30000 then 10000 at gain 1.0 reaches 40000, so
     * the gain becomes 32767 / 40000 ≈ 0.819 and the sample is 32767; the gain then recovers to
     * about 0.825.
     */
    private short[] mixFrames(List<Short[]> mSamples) {
        short[] out = new short[CHUNK_BYTES / PCM_BYTES_PER_SAMPLE];
        //合并
        for (int i = 0; i < out.length; i++) {
            if (mSamples.size() == 1) {
                out[i] = mSamples.get(0)[i];
            } else {
                int result = 0;
                for (Short[] s : mSamples) {
                    result += s[i];
                    result = (int) (result * volumeGain);
                    if (result > SAMPLE_MAX) {
                        volumeGain = (double) SAMPLE_MAX / (double) (result);
                        result = SAMPLE_MAX;
                    }
                    if (result < SAMPLE_MIN) {
                        volumeGain = (double) (SAMPLE_MIN) / result;
                        result = SAMPLE_MIN;
                    }
                    if (volumeGain < 1.0) {
                        volumeGain = volumeGain + (1 - volumeGain) / 32;
                    }
                }
                out[i] = (short) result;
            }
        }
        return out;
    }

    /**
     * Runs on the executor until done. Each pass mixes one block from every track whose startBlock
     * has been reached and writes it through a large ByteBuffer to the temp file. It then paces
     * itself against targetFrames and the pause flag. On exit it posts MSG_SUCCESS or MSG_FAILED.
     */
    private void recordLoop() {

        running.set(true);
        // Zero-filled block written whenever no track contributes, so gaps and tracks that have
        // not started yet become silence.
        short[] mBuffer = new short[CHUNK_BYTES / PCM_BYTES_PER_SAMPLE];
        int toWrite = 0;
        boolean done = false;
        //用于分积累的音频数据
        ByteBuffer mWriteByteBuffer = ByteBuffer.allocate(1761280);
        FileOutputStream os = null;
        FileChannel wChannel = null;
        try {
            // The temp file is named by wall-clock time to the second and placed in the record
            // temp directory.
            String timesStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).
                    format(new Date());
            String tmpName = timesStamp + ".temp";
            audioTempPath = AudioFileUtils.getRecordTempDir(AppManager.getInstance().getContext()) + File.separator + tmpName;
            os = new FileOutputStream(audioTempPath);
            wChannel = os.getChannel();
            do {
                short[] out = mBuffer;
                List<ElementTrack> removeTrack = new ArrayList<>();
                List<Short[]> mSamples = new ArrayList<>();
                List<ElementTrack> cTracks = new ArrayList<>();
                // Works on a snapshot, so decoding and the file reads below happen outside
                // elementsLock and callers adding or updating tracks are not blocked.
                synchronized (elementsLock) {
                    cTracks.addAll(elements);
                }
                for (ElementTrack elem : cTracks) {
                    // toWrite is the index of the block being produced; a track joins once the
                    // index reaches its startBlock.
                    if (toWrite >= elem.getStartBlock()) {
                        // readNextChunk throws when decoding fails. That IOException leaves the
                        // loop, nulls audioTempPath and ends in MSG_FAILED.
                        byte[] chunk = elem.readNextChunk();
                        // null means the track is finished; it is removed after the pass so it is
                        // never read again.
                        if (chunk == null) {
                            removeTrack.add(elem);
                            continue;
                        }
                        Short[] samples = toScaledShorts(chunk, ByteOrder.nativeOrder() ==
                                ByteOrder.BIG_ENDIAN, elem.getVolume());
                        mSamples.add(samples);
                    }
                }
                //清除一次性播放完成的音频
                if (removeTrack.size() > 0) {
                    // Removal happens under the lock against the live list, so tracks added in the
                    // meantime are kept.
                    synchronized (elementsLock) {
                        elements.removeAll(removeTrack);
                    }
                }
                if (mSamples.size() > 0) {
                    out = mixFrames(mSamples);
                }
                byte[] bOut = com.bytedance.sdk.commonsdk.biz.proguard.convert.ByteConverter.shortsToBytes(out, ByteOrder.nativeOrder() ==
                        ByteOrder.BIG_ENDIAN);
                //满了以上一并写入本地再刷新到本地文件里
                if (mWriteByteBuffer.remaining() >= bOut.length) {
                    // A block is buffered when it fits. The capacity is 1720 × 1024 bytes, so
                    // whole blocks fill it exactly.
                    mWriteByteBuffer.put(bOut);
                    bOut = null;
                }
                // When the buffer is full, all of it is written from position 0 and rewound for
                // reuse. A block that did not fit earlier is then stored first in the emptied
                // buffer.
                if (!mWriteByteBuffer.hasRemaining()) {
                    mWriteByteBuffer.rewind();
                    wChannel.write(mWriteByteBuffer);
                    os.flush();
                    mWriteByteBuffer.rewind();
                }
                //如果上一次未处理成功，需优先处理，再进行新一次的写入
                if (bOut != null) {
                    mWriteByteBuffer.put(bOut);
                }
                // After counting the block, the loop stops or waits once it has written
                // targetFrames blocks. With endTimeMs set it finishes; otherwise it sleeps on
                // frameLock.
                ++toWrite;
                if (targetFrames.get() <= toWrite) {
                    if (endTimeMs != 0) {
                        done = true;
                    } else {
                        synchronized (frameLock) {
                            try {
                                // Rechecked under frameLock. ensureRecordingStarted notifies while
                                // holding the same lock, after targetFrames or endTimeMs has
                                // changed, so a wake-up between the first check and wait() is not
                                // lost.
                                if (endTimeMs == 0 && targetFrames.get() <= toWrite) {
                                    frameLock.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // A pause set while running takes effect here, after the current block.
                // resumeRecording clears paused and notifies pauseLock.
                if (!done) {
                    if (paused) {
                        synchronized (pauseLock) {
                            try {
                                if (paused) {
                                    pauseLock.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // stopped is set by stop(), by a failed video start or by a recorder error. It
                    // ends the loop even before targetFrames is reached.
                    if (stopped) {
                        done = true;
                    }
                }
                //将剩下的数据写入当前实例，不再写下一个
                if (done && mWriteByteBuffer.position() > 0) {
                    // Writes only the filled part, closes the channel and nulls it, so the finally
                    // block does not close it again.
                    mWriteByteBuffer.flip();
                    wChannel.write(mWriteByteBuffer);
                    os.flush();
                    mWriteByteBuffer.rewind();
                    wChannel.close();
                    wChannel = null;
                }
            } while (!done);
        } catch (final IOException e) {
            audioTempPath = null;
            Logger.error("runRecord error.", e);
        } finally {
            mWriteByteBuffer.clear();
            try {
                if (os != null)
                    os.close();
                if (wChannel != null)
                    wChannel.close();
            } catch (IOException e) {
                Logger.error("runRecord finally error.", e);
                audioTempPath = null;
            }
            // Reports the outcome: a null audioTempPath posts MSG_FAILED, anything else
            // MSG_SUCCESS.
            Message msg = handler.obtainMessage();
            if (audioTempPath == null) {
                msg.what = EventHandler.MSG_FAILED;
            } else {
                msg.what = EventHandler.MSG_SUCCESS;
            }
            msg.sendToTarget();
        }
    }

    /**
     * 启动视频流录屏，画面，声音都通过流合成
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startVideoRecord(List<com.bytedance.sdk.commonsdk.biz.proguard.sound.LatencyTracker> tracks, String fileName) {
        // Runs on handlerThread. Sets up ViewRecorder for H.264 in MPEG-4 at 20 fps and 2,000,000
        // bps, sized to the view, and starts it. It then starts the audio side with
        // beginRecording. Any Throwable marks stopped and posts MSG_FAILED.
        try {
            viewRecorder = new ViewRecorder();
            viewRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            viewRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            viewRecorder.setVideoFrameRate(20);
            viewRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            // An odd height is reduced by one, for example 1081 becomes 1080; the width is used as
            // is.
            if (viewHeight % 2 != 0) {
                viewHeight -= 1;
            }
            viewRecorder.setVideoSize(viewWidth, viewHeight);
            viewRecorder.setVideoEncodingBitRate(2000000);

            // The video goes to the temp directory under the constructor's fileName;
            // exportRecording later muxes it with the audio and deletes it.
            videoTempPath = AudioFileUtils.getRecordTempDir(AppManager.getInstance().getContext()) + File.separator + fileName;
            viewRecorder.setOutputFile(videoTempPath);
            viewRecorder.setOnErrorListener(recorderErrorListener);
            viewRecorder.setRecordedView(view);
            // Start and cancel events are forwarded only when resultListener also implements
            // ProgressListener.
            viewRecorder.setStateCallback(new ViewRecorder.StateCallback() {
                @Override
                public void onCancelled() {
                    if (resultListener != null && resultListener instanceof RecorderListener.ProgressListener) {
                        ((RecorderListener.ProgressListener) resultListener).onCancelled();
                    }
                }

                @Override
                public void onStart() {
                    if (resultListener != null && resultListener instanceof RecorderListener.ProgressListener) {
                        ((RecorderListener.ProgressListener) resultListener).onStart();
                    }
                }
            });
            viewRecorder.prepare();
            viewRecorder.start();
            beginRecording(tracks);

        } catch (Throwable t) {
            Logger.error("startRecord failed", t);
            stopped = true;
            final Message message = handler.obtainMessage();
            message.what = EventHandler.MSG_FAILED;
            message.sendToTarget();
        }
    }

    /**
     * On a recorder error, the ViewRecorder is torn down and the background thread quits. stopped
     * makes recordLoop end at its next check, and the failure is reported through MSG_FAILED.
     */
    private final MediaRecorder.OnErrorListener recorderErrorListener = new MediaRecorder.OnErrorListener() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onError(MediaRecorder mediaRecorder, int what, int extra) {
            // Reset MediaRecorder.
            viewRecorder.reset();
            viewRecorder.release();
            viewRecorder = null;
            handlerThread.quitSafely();
            stopped = true;
            final Message message = handler.obtainMessage();
            message.what = EventHandler.MSG_FAILED;
            message.sendToTarget();
        }
    };

    /**
     * Swaps the two 2-byte samples of every 4-byte frame in place, so bytes a b c d become c d a
     * b. A length not divisible by 4 leaves the buffer untouched.
     */
    private void swapChannels(byte[] buffer) {
        byte[] bufMax = new byte[2];
        byte[] bufMin = new byte[2];
        if (buffer.length % 4 != 0) {
            return;
        }
        for (int i = 0; i < buffer.length; i = i + 4) {
            bufMax[0] = buffer[i];
            bufMax[1] = buffer[i + 1];
            bufMin[0] = buffer[i + 2];
            bufMin[1] = buffer[i + 3];
            buffer[i] = bufMin[0];
            buffer[i + 1] = bufMin[1];
            buffer[i + 2] = bufMax[0];
            buffer[i + 3] = bufMax[1];
        }

    }

    /**
     * Reads the PCM temp file in computeBufferSize chunks and optionally fades each one. It splits
     * each chunk into left and right sample arrays, hands them to LameUtil and writes any MP3
     * bytes returned. LameUtil.flush emits the final frames after the last chunk.
     */
    private void encodeMp3(File destFile, File srcfile, boolean enableFade) throws IOException {
        IOException ex = null;
        FileOutputStream fromFileOS = null;
        FileChannel fromFileCO = null;
        FileInputStream toFileIs = null;
        FileChannel toFileCo = null;
        ByteBuffer inBuffer = null;
        ByteBuffer bufferInfo = null;
        try {
            fromFileOS = new FileOutputStream(destFile);
            toFileIs = new FileInputStream(srcfile);
            toFileCo = toFileIs.getChannel();
            fromFileCO = fromFileOS.getChannel();
            long inSize = toFileCo.size();
            // Configured for 44100 Hz input and output, two channels, MP3_BITRATE and
            // LAME_QUALITY.
            LameUtil.init(SAMPLE_RATE, CHANNEL_COUNT, SAMPLE_RATE, StreamEngine.MP3_BITRATE, StreamEngine.LAME_QUALITY);
            byte[] mp3_buffer = new byte[8 * 1060];
            int tmpBufferSize = computeBufferSize();
            bufferInfo = ByteBuffer.allocate(tmpBufferSize);
            // bufferSize is the fade length in bytes: 352800, or a quarter of the file when the
            // file is under 705600 bytes. fadeOutProcessMax is where fade-out starts. Example: a
            // 400000-byte file fades over 100000 bytes and starts fading out at 300000.
            int bufferSize = 352800;
            byte[] temp = new byte[tmpBufferSize];
            long processCount = 0;
            if (inSize < 705600) {
                bufferSize = (int) inSize / 4;
            }
            long fadeOutProcessMax = inSize - bufferSize;
            int[] fadeIFOIndex = new int[2];
            long endRead = 0;
            int outcon;
            while (true) {
                bufferInfo.clear();
                if (toFileCo.read(bufferInfo) == -1) {
                    break;
                } else {
                    bufferInfo.flip();
                    if (bufferInfo.remaining() < temp.length) {
                        temp = new byte[bufferInfo.remaining()];
                        bufferInfo.get(temp);
                    } else {
                        bufferInfo.get(temp);
                    }
                    // processCount is the end offset of this chunk and endRead its start, which is
                    // the (start, end) pair applyFade expects. endRead advances only after the
                    // chunk is encoded.
                    processCount += temp.length;
                    if (enableFade) {
                        temp = applyFade(endRead, processCount, fadeOutProcessMax, fadeIFOIndex, bufferSize, temp);
                    }
                    short[] sl = new short[temp.length / CHANNEL_COUNT / PCM_BYTES_PER_SAMPLE];
                    short[] sr = new short[temp.length / CHANNEL_COUNT / PCM_BYTES_PER_SAMPLE];
                    // Even sample indexes go to the left array and odd ones to the right, each at
                    // i / 2. Example: an 8960-byte chunk is 4480 samples, which gives 2240 per
                    // channel.
                    for (int i = 0; i < temp.length / PCM_BYTES_PER_SAMPLE; i++) {
                        short value = com.bytedance.sdk.commonsdk.biz.proguard.convert.ByteConverter.bytePairToShort(temp[i * PCM_BYTES_PER_SAMPLE],
                                temp[i * PCM_BYTES_PER_SAMPLE + 1], ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
                        if (i % 2 == 0) {
                            sl[i / CHANNEL_COUNT] = value;
                        } else {
                            sr[i / CHANNEL_COUNT] = value;
                        }
                    }
                    // Only a positive byte count from encode is written to the output.
                    outcon = LameUtil.encode(sl, sr, temp.length / CHANNEL_COUNT / PCM_BYTES_PER_SAMPLE, mp3_buffer);
                    if (outcon > 0) {
                        inBuffer = ByteBuffer.allocate(outcon);
                        inBuffer.put(mp3_buffer, 0, outcon);
                        inBuffer.flip();
                        fromFileCO.write(inBuffer);
                    }
                    endRead += temp.length;
                }
            }
            outcon = LameUtil.flush(mp3_buffer);
            if (outcon > 0) {
                inBuffer = ByteBuffer.allocate(outcon);
                inBuffer.put(mp3_buffer, 0, outcon);
                inBuffer.flip();
                fromFileCO.write(inBuffer);
            }
        } finally {
            // Every stream and channel is closed even if an earlier close fails, and the last
            // close error is rethrown. In Java, an exception thrown from finally replaces one
            // already propagating from the try.
            if (fromFileOS != null) {
                try {
                    fromFileOS.flush();
                } catch (IOException e) {
                    ex = e;
                }
                try {
                    fromFileOS.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (toFileIs != null) {
                try {
                    toFileIs.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (toFileCo != null) {
                try {
                    toFileCo.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (fromFileCO != null) {
                try {
                    fromFileCO.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (bufferInfo != null) bufferInfo.clear();
            // The source is only scheduled for deletion at JVM exit; exportRecording deletes the
            // temp file itself in its own finally block.
            srcfile.deleteOnExit();
            if (ex != null) {
                throw ex;
            }
        }

    }

    /**
     * Copies the PCM temp file into a WAV. A WavHeader goes first, then the samples in 176400-byte
     * chunks, each optionally faded and with its two channels swapped before writing.
     */
    private void convertWav(File destFile, File srcfile, boolean enableFade) throws IOException {
        IOException ex = null;
        FileOutputStream fromFileOS = null;
        FileChannel fromFileCO = null;
        FileInputStream toFileIs = null;
        FileChannel toFileCo = null;
        ByteBuffer inBuffer = null;
        try {
            fromFileOS = new FileOutputStream(destFile);
            toFileIs = new FileInputStream(srcfile);
            toFileCo = toFileIs.getChannel();
            fromFileCO = fromFileOS.getChannel();
            long inSize = toFileCo.size();
            // Passed to WavHeader.create as the length; for a 400000-byte source it is 100000.
            int fullLength = (int) (inSize / 4);
            //写入wav头一次
            inBuffer = ByteBuffer.allocate(176400);
            byte[] temp = new byte[176400];
            // The header goes through the same buffer that is later reused for sample chunks; that
            // buffer is cleared before each read.
            inBuffer.put(WavHeader.create(SAMPLE_RATE, CHANNEL_COUNT, fullLength));
            inBuffer.flip();
            fromFileCO.write(inBuffer);
            // Same fade sizing as encodeMp3: 352800 bytes, or a quarter of a source under 705600
            // bytes, with fade-out starting that many bytes before the end.
            int bufferSize = 352800;
            long processMax = inSize;
            if (inSize < 705600) {
                bufferSize = (int) inSize / 4;
            }
            long fadeOutProcessMax = processMax - bufferSize;
            long endRead = 0;
            int[] fadeIFOIndex = new int[2];
            while (true) {
                inBuffer.clear();
                if (toFileCo.read(inBuffer) == -1) {
                    break;
                } else {
                    inBuffer.flip();
                    if (inBuffer.remaining() < temp.length) {
                        temp = new byte[inBuffer.remaining()];
                        inBuffer.get(temp);
                    } else {
                        inBuffer.get(temp);
                    }
                    if (enableFade) {
                        // Start and end offsets of this chunk in the source. endRead advances
                        // after the write, so fade offsets stay aligned with the file.
                        temp = applyFade(endRead, endRead + temp.length, fadeOutProcessMax, fadeIFOIndex, bufferSize, temp);
                    }
                    // swapChannels skips a chunk whose length is not a multiple of 4; full
                    // 176400-byte chunks always divide evenly.
                    swapChannels(temp);
                    inBuffer.clear();
                    inBuffer.put(temp);
                    inBuffer.flip();
                    fromFileCO.write(inBuffer);
                    endRead += temp.length;
                }
            }
        } finally {
            if (fromFileOS != null) {
                try {
                    fromFileOS.flush();
                } catch (IOException e) {
                    ex = e;
                }
                try {
                    fromFileOS.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (toFileIs != null) {
                try {
                    toFileIs.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (toFileCo != null) {
                try {
                    toFileCo.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (fromFileCO != null) {
                try {
                    fromFileCO.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (inBuffer != null) inBuffer.clear();
            srcfile.deleteOnExit();
            if (ex != null) {
                throw ex;
            }
        }

    }

    /**
     * Copies src to dest in 5 KB buffered reads. An IOException is logged and rethrown, and the
     * streams are closed afterward with close errors only logged.
     */
    public static void copyFile(File src, File dest) throws IOException {
        BufferedInputStream fis = null;
        FileInputStream fileInputStream = null;
        BufferedOutputStream fos = null;
        try {
            fileInputStream = new FileInputStream(src);
            fis = new BufferedInputStream(fileInputStream);
            FileOutputStream fileOutputStream = new FileOutputStream(dest);
            fos = new BufferedOutputStream(fileOutputStream);
            byte[] b = new byte[5 * 1024]; //read 5kb
            int len;
            while ((len = fis.read(b)) != -1) {
                fos.write(b, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            Logger.warn("copyFile error.", e);
            throw e;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                Logger.warn("copyFile error.", e);
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Logger.warn("copyFile error.", e);
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                Logger.warn("copyFile error.", e);
            }
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                Logger.warn("copyFile error.", e);
            }
        }
    }

    /**
     * Each tracker gets its start block from the current recordStartMs and pausedTotalMs. The list
     * lock is taken for each add, so recordLoop can run between additions.
     */
    private void addElements(List<com.bytedance.sdk.commonsdk.biz.proguard.sound.LatencyTracker> tracks) {
        for (com.bytedance.sdk.commonsdk.biz.proguard.sound.LatencyTracker tk : tracks) {
            ElementTrack elm = new ElementTrack(tk);
            elm.init(recordStartMs, pausedTotalMs);
            synchronized (elementsLock) {
                elements.add(elm);
            }
        }
    }

    /**
     * The first call runs recordLoop on the executor; later calls wake it from its frameLock wait.
     * running is set here before the task is submitted, so only one loop is ever started.
     */
    private void ensureRecordingStarted() {
        if (running.compareAndSet(false, true)) {
            //录音线程未启动时启动，否则唤醒等待中的录音线程
            AppManager.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    recordLoop();
                }
            });
        } else {
            synchronized (frameLock) {
                frameLock.notifyAll();
            }
        }
    }

    /**
     * Marks the pause start and sets paused. MSG_TICK then stops adding blocks, and recordLoop
     * blocks on pauseLock after its current block. On API 24 and above, the ViewRecorder is also
     * paused on its own thread.
     */
    void pauseRecording() {
        if (viewRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorderHandler.post(new Runnable() {
                @Override
                public void run() {
                    viewRecorder.pause();
                }
            });
        }
        // Each element keeps this time so resume can measure the pause length.
        pauseStartMs = System.currentTimeMillis();
        paused = true;
        synchronized (elementsLock) {
            for (ElementTrack track : elements) {
                track.pause(pauseStartMs);
            }
        }
    }

    void resumeRecording() {
        if (viewRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorderHandler.post(new Runnable() {
                @Override
                public void run() {
                    viewRecorder.resume();
                }
            });
        }
        long nowTime = System.currentTimeMillis();
        // Adds this pause's length to pausedTotalMs, which later elements and endRecord subtract
        // from elapsed time.
        pausedTotalMs += System.currentTimeMillis() - pauseStartMs;
        paused = false;
        synchronized (elementsLock) {
            for (ElementTrack track : elements) {
                track.resume(nowTime);
            }
        }
        // paused is cleared before the notify, and recordLoop checks it under the same lock. A
        // waiting loop therefore wakes, and one that has not yet waited skips the wait.
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    /**
     * 根据结尾是否是wav还是mp3，视频路径是否存在决策文件类型
     */
    public void exportRecording(RecorderListener.ErrorListener listener, final String fileName, final boolean enableFade) {
        // Runs on the executor. The output type comes from state and name: a screen recording is
        // copied, a view recording is muxed with the audio temp, and otherwise the .wav, .mp3 or
        // .m4a suffix picks the converter. The outcome arrives as MSG_ERROR, with arg1 = 1 for
        // audio or 2 for video and obj = the output path, or null on failure.
        this.errorListener = listener;
        AppManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int resultCode = 1;
                String recordName = AudioFileUtils.getRecordTempDir(AppManager.getInstance().getContext()) + File.separator + fileName;
                try {
                    // For screen recordings the copy goes to the output video directory, but the
                    // path reported is the recorder's own output file.
                    if (screenRecorder != null) {
                        resultCode = 2;
                        recordName = AudioFileUtils.getOutputVideoDir(AppManager.getInstance().getContext()) + File.separator + fileName;
                        File outputFile = screenRecorder.getOutputFile();
                        if (outputFile != null && outputFile.exists() && outputFile.length() > 0) {
                            copyFile(outputFile, new File(recordName));
                            recordName = outputFile.getAbsolutePath();
                        } else {
                            recordName = null;
                            final Message message = handler.obtainMessage();
                            message.what = EventHandler.MSG_FAILED;
                            message.sendToTarget();
                        }

                    } else if (audioTempPath == null) {
                        // No audio temp file means recordLoop failed or never ran, so a null path
                        // is reported.
                        recordName = null;
                    } else if (!TextUtils.isEmpty(videoTempPath)) {
                        resultCode = 2;
                        recordName = AudioFileUtils.getRecordTempDir(AppManager.getInstance().getContext()) + File.separator + fileName;
                        // Muxing needs API 18; below that the result path is null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            VideoAudioMuxer demuxer = new VideoAudioMuxer(videoTempPath, audioTempPath, new File(recordName), 2, SAMPLE_RATE);
                            demuxer.mux(new TaskCallback() {
                                @Override
                                public void onProgress(int progress) {

                                }

                                @Override
                                public void onFailure(String mssg) {

                                }

                                @Override
                                public void onSuccess() throws Exception {

                                }

                            }, enableFade, 2);
                        } else {
                            recordName = null;
                        }
                    } else if (fileName.endsWith(".wav")) {
                        // Result files land in the record temp directory under fileName.
                        convertWav(new File(recordName), new File(audioTempPath), enableFade);
                    } else if (fileName.endsWith(".mp3")) {
                        encodeMp3(new File(recordName), new File(audioTempPath), enableFade);
                    } else if (fileName.endsWith(".m4a")) {
                        encodeM4a(new File(recordName), new File(audioTempPath), enableFade, null);
                    }
                } catch (Exception e) {
                    // Any exception makes the reported path null. An Error is rethrown, but the
                    // finally block still deletes the temp files and posts the message.
                    recordName = null;
                    e.printStackTrace();
                } catch (Error e) {
                    recordName = null;
                    throw e;
                } finally {
                    // Temp audio and video files are deleted whether or not the export succeeded,
                    // so a second export finds no input.
                    if (!TextUtils.isEmpty(audioTempPath))
                        new File(audioTempPath).delete();
                    if (!TextUtils.isEmpty(videoTempPath)) {
                        new File(videoTempPath).delete();
                    }
                    final Message message = handler.obtainMessage();
                    message.what = EventHandler.MSG_ERROR;
                    message.arg1 = resultCode;
                    message.obj = recordName;
                    message.sendToTarget();
                }
            }
        });
    }

    /**
     * Adds the sample to the first element, in list order, whose tracker priority equals id; other
     * matches are untouched.
     */
    void setElementSample(int id, int sample) {
        synchronized (elementsLock) {
            for (ElementTrack element : elements) {
                if (element.getPriority() == id) {
                    element.addSample(sample);
                    break;
                }
            }
        }
    }

    /**
     * Adds a tracker during recording. It uses the original recordStartMs and the current
     * pausedTotalMs, so init places it by its getDuration() time within the recording. It is
     * ignored during screen recording.
     */
    void addLateElement(com.bytedance.sdk.commonsdk.biz.proguard.sound.LatencyTracker tk) {
        if (screenRecorder != null) {
            return;
        }
        ElementTrack elm = new ElementTrack(tk);
        elm.init(recordStartMs, pausedTotalMs);
        synchronized (elementsLock) {
            elements.add(elm);
        }
    }

    /**
     * Audio-only start. The handler binds to this thread's Looper, so the caller must have one,
     * and ticks run on it.
     */
    public void startRecording() {
        handler = new EventHandler(this);
        beginRecording(tracks);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startVideoRecording() {
        // The handler stays on the caller's Looper; only the ViewRecorder setup moves to the
        // background thread.
        handler = new EventHandler(this);
        handlerThread = new HandlerThread("bg_view_recorder");
        handlerThread.start();
        recorderHandler = new Handler(handlerThread.getLooper());
        recorderHandler.post(new Runnable() {
            @Override
            public void run() {
                startVideoRecord(tracks, fileName);
            }
        });
    }

    /**
     * 将辅存的pcm数据编码成aac
     *
     * @throws IOException
     */
    public void encodeM4a(File destFile, File srcFile, boolean enableFade, TaskCallback callback) throws IOException {
        // Works in two passes. First it AAC-encodes the PCM source through MediaCodec into a temp
        // file of raw frames, noting each frame's size. Then it writes destFile as the M4aHeader
        // built from those sizes, followed by the raw frames. A non-null callback gets progress
        // from 80 to 100.
        IOException ex = null;
        FileChannel fromFileCO = null;
        FileOutputStream fromFileOS = null;
        FileOutputStream toFileOS = null;
        FileInputStream toFileIs = null;
        FileChannel toFileCo = null;
        ByteBuffer inBuffer = null;
        FileInputStream wavInputStream = null;
        FileChannel audioChannel = null;
        FileChannel fromChannel = null;
        String tmpFile = null;
        int progressRatio = 80;
        // The encoder is created and started before the try, with 44100 Hz, two channels and 128
        // kbps.
        MediaCodec codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", SAMPLE_RATE, CHANNEL_COUNT);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128 * 1000);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
        int c;
        // Uses array-based buffer access; the output array is refreshed on
        // INFO_OUTPUT_BUFFERS_CHANGED below.
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
        try {
            fromFileOS = new FileOutputStream(destFile);
            fromChannel = fromFileOS.getChannel();
            // Raw AAC frames go to destFile's name plus .temp in the record temp directory.
            String timesStamp = destFile.getName() + ".temp";
            tmpFile = AudioFileUtils.getRecordTempDir(AppManager.getInstance().getContext()) + File.separator + timesStamp;
            toFileOS = new FileOutputStream(tmpFile);
            toFileIs = new FileInputStream(srcFile);
            toFileCo = toFileIs.getChannel();
            fromFileCO = toFileOS.getChannel();
            long inSize = toFileCo.size();
            // Sizes of the written frames, in order; they are passed to M4aHeader.create as an int
            // array.
            List<Integer> allSize = new ArrayList<>();
            inBuffer = ByteBuffer.allocate(4096);
            int bufferSize = 352800;
            long orgProcess = 0, processMax = 0;
            byte[] temp = new byte[4096];
            // waitEmpty means end-of-stream has been queued, so no more reads. pendingInput means
            // a chunk is read and faded but not yet queued, so it is retried instead of being read
            // again.
            boolean waitEmpty = false;
            boolean pendingInput = false;
            if (inSize < 705600) {
                bufferSize = (int) inSize / 4;
            }
            // Same fade sizing as the other converters; here fadeInFinishTime is the offset where
            // fade-out begins.
            long fadeInFinishTime = inSize - bufferSize;
            int[] pcmIndex = new int[2];
            endAudio:
            while (true) {

                if (!waitEmpty && !pendingInput) {
                    inBuffer.clear();
                    // At end of file, an empty buffer flagged END_OF_STREAM is queued. If no input
                    // buffer is free in time, waitEmpty stays false, the next pass reads -1 again
                    // and retries.
                    if (toFileCo.read(inBuffer) == -1) {
                        c = codec.dequeueInputBuffer(CODEC_TIMEOUT_US);
                        if (c >= 0) {
                            codec.queueInputBuffer(c, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            waitEmpty = true;
                        }
                    } else {
                        inBuffer.flip();
                        if (inBuffer.remaining() < temp.length) {
                            temp = new byte[inBuffer.remaining()];
                            inBuffer.get(temp);
                        } else {
                            inBuffer.get(temp);
                        }
                        // orgProcess and processMax become this chunk's start and end byte
                        // offsets, passed to applyFade in that order.
                        orgProcess = processMax;
                        processMax += temp.length;
                        if (enableFade) {
                            temp = applyFade(orgProcess, processMax, fadeInFinishTime, pcmIndex, bufferSize, temp);
                        }
                        inBuffer.clear();
                        inBuffer.put(temp);
                        inBuffer.flip();
                        pendingInput = true;
                    }
                }
                // With no pending chunk, no input buffer is requested and c stays -1, so only the
                // output side runs.
                c = pendingInput ? codec.dequeueInputBuffer(CODEC_TIMEOUT_US) : -1;

                if (c >= 0) {
                    codecInputBuffers[c].clear();
                    int length = temp.length;
                    if (length > codecInputBuffers[c].remaining()) {
                        continue;
                    } else {
                        codecInputBuffers[c].put(temp);
                    }
                    codec.queueInputBuffer(c, 0, length, 0, 0);
                    pendingInput = false;
                }
                // Output is polled on every pass whether or not input was queued, so encoded
                // frames drain while input is still being fed.
                int outputIndex = codec.dequeueOutputBuffer(mBufferInfo, CODEC_TIMEOUT_US / 100);
                if (outputIndex >= 0) {
                    // Only frames with data and a non-negative timestamp are kept, both in the
                    // temp file and in allSize, so the two stay in step.
                    if (mBufferInfo.size > 0 && mBufferInfo.presentationTimeUs >= 0) {
                        allSize.add(mBufferInfo.size);
                        byte[] outData = new byte[mBufferInfo.size];
                        codecOutputBuffers[outputIndex].get(outData, 0, mBufferInfo.size);
                        codecOutputBuffers[outputIndex].clear();//清空缓存
                        codec.releaseOutputBuffer(outputIndex, false);
                        ByteBuffer outBuffer = ByteBuffer.allocate(mBufferInfo.size);
                        outBuffer.put(outData);
                        outBuffer.flip();
                        fromFileCO.write(outBuffer);
                    }
                    // END_OF_STREAM on output means all frames are out. The codec is released and
                    // nulled, so the finally block skips it.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        //此处得到所有的片段写进去
                        codec.stop();
                        codec.release();
                        codec = null;
                        break endAudio;
                    }
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    codecOutputBuffers = codec.getOutputBuffers();
                }
                if (callback != null) {
                    // Maps the read position onto 80–100; halfway through gives 0.5 × 20 + 80 =
                    // 90. A value is reported only when it grows.
                    int progress = (int) (toFileCo.position() * 20L / inSize) + 80;
                    if (progress > progressRatio) {
                        callback.onProgress(progress);
                        progressRatio = progress;
                    }
                }
            }
            // Second pass. The header needs every frame size, so the raw frames are copied from
            // the temp file only after encoding ends.
            wavInputStream = new FileInputStream(tmpFile);
            audioChannel = wavInputStream.getChannel();
            cOut:
            {
                //存放序列
                int[] mSeq = new int[allSize.size()];
                for (int i = 0; i < mSeq.length; i++) {
                    mSeq[i] = allSize.get(i);
                }
                // The 128 × 1000 passed here matches the encoder's KEY_BIT_RATE.
                byte[] outDatas = M4aHeader.create(SAMPLE_RATE, CHANNEL_COUNT, mSeq,
                        128 * 1000);
                ByteBuffer mp4Buffer = ByteBuffer.allocate(outDatas.length);
                mp4Buffer.put(outDatas);
                mp4Buffer.flip();
                fromChannel.write(mp4Buffer);
                // Copies the raw frames behind the header in 4096-byte reads, reusing inBuffer.
                while (true) {
                    inBuffer.clear();
                    if (audioChannel.read(inBuffer) == -1) {
                        break cOut;
                    } else {
                        inBuffer.flip();
                        fromChannel.write(inBuffer);
                    }
                }
            }
        } finally {
            // Releases the encoder if the loop did not, then closes everything as encodeMp3 does
            // and rethrows the last close error.
            if (codec != null)
                codec.release();
            if (toFileOS != null) {
                try {
                    toFileOS.flush();
                } catch (IOException e) {
                    ex = e;
                }
                try {
                    toFileOS.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (toFileIs != null) {
                try {
                    toFileIs.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (toFileCo != null) {
                try {
                    toFileCo.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (fromFileCO != null) {
                try {
                    fromFileCO.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (inBuffer != null)
                inBuffer.clear();
            if (wavInputStream != null) {
                try {
                    wavInputStream.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (audioChannel != null) {
                try {
                    audioChannel.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (fromFileOS != null) {
                try {
                    fromFileOS.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            if (fromChannel != null) {
                try {
                    fromChannel.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            srcFile.deleteOnExit();
            if (ex != null) {
                throw ex;
            }
        }
    }

    /**
     * Sets stopped so recordLoop ends at its next check and ends the recording with no result
     * listener. It deletes the temp files right away, then stops any screen recorder.
     */
    public void stop() {
        stopped = true;
        endRecord(System.currentTimeMillis(), null);
        deleteTempFiles();
        if (screenRecorder != null) {
            screenRecorder.stopRecord();
        }
    }

    /**
     * 删除所有相关临时文件
     */
    public void deleteTempFiles() {
        if (audioTempPath != null) {
            FileUtils.delete(audioTempPath);
        }
        if (videoTempPath != null) {
            FileUtils.delete(videoTempPath);
        }
    }

    /**
     * Applies to the most recently added element with this id, searching from the end. That
     * element then stops at a block derived from the tracker's getOffset(). Example: an offset
     * 2000 ms after startTime with no pause gives 88200 frames, and × 4 / 1024 = 344, plus one, so
     * endBlock is 345.
     */
    void setElementOffset(int id, long offset) {
        if(screenRecorder!=null){return ;}
        synchronized (elementsLock) {
            for (int i = elements.size() - 1; i >= 0; i--) {
                ElementTrack element = elements.get(i);
                if (element.getPriority() == id) {
                    element.setOffset(offset);
                    break;
                }
            }
        }
    }

    /**
     * 结束录制
     */
    void endRecord(long recordEndTime, RecorderListener.ResultListener resultListener) {
        // Elapsed recording time excluding pauses. Example: 10000 ms gives 441000 frames, × 4 /
        // 1024 truncates to 1722, and adding one makes targetFrames 1723.
        long lastTimes = recordEndTime - pausedTotalMs - recordStartMs;
        int number = (int) (lastTimes / (double) 1000 * SAMPLE_RATE);
        targetFrames.set((number * CHANNEL_COUNT * PCM_BYTES_PER_SAMPLE / CHUNK_BYTES) + 1);
        // Set after targetFrames, so a loop that sees the end mark also has the final count. The
        // tick chain stops once it sees the mark.
        endTimeMs = recordEndTime;
        Logger.debug("endRecord time:" + (recordEndTime - pausedTotalMs - (double) recordStartMs)
                + ",endRecordFrame:" + targetFrames + ",recordEndTime:" + recordEndTime + ",mPausedTime:" + pausedTotalMs);
        // Starts recordLoop if no tick has done so yet, as in a recording shorter than a second;
        // otherwise it wakes the loop to write up to the final count.
        ensureRecordingStarted();
        this.resultListener = resultListener;
        if (viewRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Stops and releases the ViewRecorder. A failure still releases it, quits its thread
            // and posts MSG_FAILED.
            try {
                viewRecorder.stop();
                viewRecorder.reset();
                viewRecorder.release();
                viewRecorder = null;
                handlerThread.quitSafely();
            } catch (Throwable e) {
                e.printStackTrace();
                if (viewRecorder != null) {
                    viewRecorder.release();
                    viewRecorder = null;
                }
                handlerThread.quitSafely();
                final Message message = handler.obtainMessage();
                message.what = EventHandler.MSG_FAILED;
                message.sendToTarget();
            }
        }
        // Screen recordings report success or failure synchronously here, based on whether the
        // output file exists and is non-empty. On failure screenRecorder is cleared, so
        // exportRecording falls back to the audio paths.
        if (screenRecorder != null) {
            screenRecorder.stopRecord();
            File outputFile = screenRecorder.getOutputFile();
            if (outputFile != null && outputFile.exists() && outputFile.length() > 0) {
                if (this.resultListener != null) {
                    this.resultListener.onSuccess();
                }

            } else {
                if (this.resultListener != null) {
                    this.resultListener.onFailed();
                }
                screenRecorder = null;
            }
        }

    }

    /**
     * Video constructor. It supplies the view captured by startVideoRecord and the file name of
     * its temp video.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    StreamEngine(List<com.bytedance.sdk.commonsdk.biz.proguard.sound.LatencyTracker> tracks, View view1, RecorderListener.ResultListener resultListener, String fileName) {
        this.resultListener = resultListener;
        this.view = view1;
        this.tracks = tracks;
        this.fileName = fileName;
    }

    /**
     * Playback state of one tracker, measured in 1024-byte recording blocks. startBlock is where
     * it begins, skipBlocks how much of its own audio is skipped, endBlock where it stops (-1 for
     * no limit) and currentBlock where it is now. The decoded PCM is loaded fully into buffer on
     * the first read.
     */
    private static class ElementTrack {
        private ByteBuffer buffer;
        private File file;
        private long startTime = 0, startBlock = 0, endBlock = -1, currentBlock = 0, skipBlocks = 0;
        /**
         * pausedTime starts as the engine's total at init. resume replaces it with the length of
         * the latest pause, and setOffset subtracts it.
         */
        private long pausedTime = 0, pauseStart = 0;
        private com.bytedance.sdk.commonsdk.biz.proguard.sound.LatencyTracker track;

        ElementTrack(com.bytedance.sdk.commonsdk.biz.proguard.sound.LatencyTracker track) {
            this.track = track;
        }

        /**
         * Decodes the source to a cached PCM file at a per-track path and reuses that file if it
         * already exists. Sources are tried in order: getPath() when non-empty, then getUri() through the
         * ContentResolver, then getSoundId() as a raw resource when it is not -1. With none of these, or on
         * a decode error, it returns null.
         */
        private File decodeToFile() {
            Logger.error("decodeElement decodeFileUrl start");
            String decodeFileUrl = AudioFileUtils.getDecodedFilePath(
                    track, AppManager.getInstance().getContext());
            Logger.error("decodeElement decodeFileUrl:" + decodeFileUrl);
            // A null path means the track has no usable source.
            if (decodeFileUrl == null) {
                return null;
            }
            // An existing file at this path is reused without decoding again.
            File f = new File(decodeFileUrl);
            if (!f.exists()) {
                try {
                    // Decodes to the engine's own format, two channels of 16-bit samples at 44100
                    // Hz, so blocks mix without conversion.
                    RawDecoder rawdecoder = new RawDecoder(CHANNEL_COUNT,
                            PcmFormat.PCM_16BIT.getBytesPerSample(), SAMPLE_RATE);
                    if (!TextUtils.isEmpty(track.getPath())) {
                        rawdecoder.decodeFile(track.getPath(), decodeFileUrl);
                    } else if (track.getUri() != null) {
                        ParcelFileDescriptor parcelFd = null;
                        try {
                            parcelFd = AppManager.getInstance().getContext().getContentResolver().openFileDescriptor(track.getUri(), "r");
                            if (parcelFd != null) {
                                rawdecoder.decodeFileDescriptor(parcelFd.getFileDescriptor(), decodeFileUrl, 0, parcelFd.getStatSize());
                            } else {
                                Logger.warn("read Uri file error");
                                return null;
                            }
                        } catch (FileNotFoundException e) {
                            Logger.warn("read Uri file error! ", e);
                            return null;
                        } finally {
                            // The descriptor is closed after decoding or failure; a close error is
                            // only logged.
                            if (parcelFd != null) {
                                try {
                                    parcelFd.close();
                                } catch (IOException e) {
                                    Logger.warn("parcelFd.close error! ", e);
                                }
                            }
                        }
                    } else if (track.getSoundId() != -1) {
                        AssetFileDescriptor assetFileDescriptor =
                                AppManager.getInstance().getContext().getResources().openRawResourceFd(track.getSoundId());
                        try {
                            rawdecoder.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), decodeFileUrl, assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                        } finally {
                            try {
                                assetFileDescriptor.close();
                            } catch (IOException e) {
                                Logger.warn("assetFileDescriptor.close error! ", e);
                            }
                        }
                    } else {
                        return null;
                    }

                } catch (com.bytedance.sdk.commonsdk.biz.proguard.q6.a e) {
                    // This decoder failure returns null, which readNextChunk turns into an
                    // IOException.
                    Logger.warn("decodeElement error! ", e);
                    return null;
                }
                Logger.error("decodeElement end");
            }
            Logger.error("decodeElement  cached");
            return f;
        }

        /**
         * Converts the gap between getDuration() and the recording start into block units. If getDuration() is later,
         * the element enters that many blocks into the recording (startBlock). Otherwise that many
         * blocks of its own audio are skipped (skipBlocks). Example: 500 ms later with no pause
         * gives 22050 samples, × 4 / 1024 = 86, then one less, so startBlock is 85.
         */
        private void init(long startTime, long pausedTime) {
            //初始化该音轨起始所在的秒数位置
            this.startTime = startTime;
            this.pausedTime = pausedTime;
            if (track.getDuration() > startTime) {
                startBlock = (int) ((((double) track.getDuration() - pausedTime - startTime) / 1000.0) * SAMPLE_RATE) * 2 * 2 / CHUNK_BYTES;
            } else {
                skipBlocks = (int) ((((double) startTime - track.getDuration()) / 1000.0) * SAMPLE_RATE) * 2 * 2 / CHUNK_BYTES;
            }
            startBlock = startBlock > 0 ? startBlock - 1 : startBlock;
            skipBlocks = skipBlocks > 0 ? skipBlocks - 1 : skipBlocks;
            // currentBlock starts at startBlock and advances by one per chunk read, so getVolume
            // and the endBlock check both count in recording blocks from startTime.
            currentBlock = startBlock;
        }


        /**
         * Maps currentBlock back to milliseconds for estimateProgress(). Each block is 256 frames, about 5.8 ms,
         * so block 172 is about 998 ms after startTime. The value from estimateProgress() is divided by 100, so
         * 100 gives unity scale.
         */
        float getVolume() {
            long curTime = startTime + (long) ((currentBlock * CHUNK_BYTES) / CHANNEL_COUNT /
                    PCM_BYTES_PER_SAMPLE * 1000.0 / SAMPLE_RATE);
            float vol = track.estimateProgress(curTime);
            return vol / 100.0f;
        }

        long getStartBlock() {
            return startBlock;
        }

        int getPriority() {
            return track.getPriority();
        }

        /**
         * Only records when the pause began; resume measures from it.
         */
        void pause(long pausedTime) {
            pauseStart = pausedTime;
        }

        /**
         * Returns the next 1024-byte block, or null when the track is over. The first call decodes
         * the source and throws IOException on failure. It returns null at once if a non-looping
         * track would skip past its end. Looping tracks wrap around the file; non-looping ones
         * stop at endBlock.
         */
        public byte[] readNextChunk() throws IOException {
            if (file == null) {
                file = decodeToFile();
                if (file == null || file.length() == 0) {
                    throw new IOException("decodeElement fail!");
                }
                // Example: a 10000-byte file counts as 10000 / 1024 + 1 = 10 blocks, so a skip of
                // 10 or more yields nothing.
                if (!track.isLooping() && skipBlocks >= (file.length() / CHUNK_BYTES + 1)) {
                    //如果不循环，且超出解码文件的最大值，则不进行处理
                    return null;
                }
            }
            if (endBlock != -1 && currentBlock >= endBlock) {
                return null;
            }
            if (buffer == null) {
                FileChannel fd = new FileInputStream(file).getChannel();
                // A non-looping track without an offset-based end gets one from its length.
                // Example: startBlock 85 and a 10000-byte file give endBlock 85 + 9 + 1 = 95. Ten
                // blocks are then read, the last holding 784 bytes of audio followed by zeros.
                if (!track.isLooping() && endBlock < 0) {
                    endBlock = startBlock + (fd.size() / CHUNK_BYTES + 1);
                }
                //获取当前整个文件大小
                buffer = ByteBuffer.allocate((int) fd.size());
                while (fd.read(buffer) > 0) {
                    buffer.rewind();
                }
                fd.close();
                // Reading starts inside the file at the skipped position, and a skip longer than
                // the file wraps around. Example: skipBlocks 12 on a 10000-byte file is 12288
                // bytes, so reading starts at 12288 % 10000 = 2288.
                if (skipBlocks != 0) {
                    long lastTotalSize = file.length();
                    if ((skipBlocks * CHUNK_BYTES) <= lastTotalSize) {
                        //小于总长度直接位置到当前位置就ok
                        buffer.position((int) (skipBlocks) * CHUNK_BYTES);

                    } else if ((skipBlocks * CHUNK_BYTES) > lastTotalSize) {
                        //大于总长度除以当前余数位置
                        int value = (int) ((skipBlocks * CHUNK_BYTES) % lastTotalSize);
                        buffer.position(value);
                    }
                }
            }
            // A fresh zero-filled block on each call, so a short final read of a non-looping track
            // is padded with silence.
            byte[] scratch = new byte[CHUNK_BYTES];
            int nRead = 0;
            do {
                if (!buffer.hasRemaining()) {
                    if (!track.isLooping()) {
                        break;
                    }
                    // Looping tracks rewind and keep filling, so one block can span the end and
                    // the start of the file.
                    buffer.rewind();
                }
                int n = Math.min(buffer.remaining(), CHUNK_BYTES - nRead);
                buffer.get(scratch, nRead, n);
                nRead += n;
            } while (nRead < CHUNK_BYTES);
            currentBlock++;
            // Once the end block is reached the buffer is cleared, and the check at the top of the
            // method returns null on the next call.
            if (endBlock != -1 && currentBlock >= endBlock) {
                //已经播放完整
                buffer.clear();
            }
            return scratch;
        }

        void resume(long timeNow) {
            pausedTime = timeNow - pauseStart;
        }

        /**
         * 以该元素本事作轨道索引，记录其偏移时间
         */
        void setOffset(long offset) {
            // endBlock is recomputed from getOffset() after setOffset(offset), the same way init derives
            // startBlock from getDuration(), plus one block.
            track.setOffset(offset);
            //根据偏移时间重新计算结束块位置
            endBlock = (int) ((((double) track.getOffset() - pausedTime - startTime) / 1000.0) * SAMPLE_RATE) * 2 * 2 / CHUNK_BYTES + 1;
        }

        void addSample(int sample) {
            track.addSample(sample);
        }
    }

    /**
     * Runs on the Looper of the thread that built it and holds the engine weakly. MSG_TICK reposts
     * itself every second until endTimeMs is set; MSG_SUCCESS and MSG_FAILED go to resultListener,
     * and MSG_ERROR carries the export outcome to errorListener.
     */
    private static class EventHandler extends Handler {
        private static final int MSG_TICK = 1;
        private static final int MSG_SUCCESS = 2;
        private static final int MSG_ERROR = 3;
        private static final int MSG_FAILED = 4;

        private WeakReference<StreamEngine> owner;

        EventHandler(StreamEngine engine) {
            owner = new WeakReference<>(engine);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the engine is collected, messages are dropped, and the tick chain ends because
            // nothing reposts it.
            if (owner == null || owner.get() == null)
                return;
            StreamEngine callingEngine = owner.get();
            switch (msg.what) {
                case MSG_TICK:
                    if (callingEngine.endTimeMs != 0)
                        return;
                    // While paused no blocks are added, but the tick still wakes recordLoop and
                    // reposts itself, so counting resumes after resumeRecording.
                    if (!callingEngine.paused)
                        //每秒追加一秒对应的块数
                        callingEngine.targetFrames.set(
                                callingEngine.targetFrames.get() + TICK_FRAMES);
                    callingEngine.ensureRecordingStarted();
                    sendEmptyMessageDelayed(MSG_TICK, 1000);
                    break;

                case MSG_SUCCESS:
                    if (callingEngine.resultListener != null) {
                        callingEngine.resultListener.onSuccess();
                    }
                    break;
                case MSG_FAILED:
                    if (callingEngine.resultListener != null) {
                        callingEngine.resultListener.onFailed();
                    }
                    break;
                // arg1 is the export result code and obj the output path, which is null when the
                // export failed.
                case MSG_ERROR:
                    String errorMsssage = (String) msg.obj;
                    int errorCode = msg.arg1;
                    if (callingEngine.errorListener != null)
                        callingEngine.errorListener.onError(errorCode, errorMsssage);
                    break;
            }
        }
    }

}
