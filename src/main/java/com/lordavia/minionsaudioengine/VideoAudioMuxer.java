/*
 * Builds the final MP4 from the first video track of an existing file and a headerless PCM file.
 * mux feeds the PCM to an AAC encoder block by block, optionally fading it through
 * StreamEngine.applyFade and reporting read progress. When the encoder announces its output
 * format, both tracks are added, the muxer starts and copyVideo writes every video sample at once;
 * after that only encoded audio samples follow. Any failure deletes the output, is reported to the
 * callback and is rethrown as an IOException.
 */
package com.lordavia.minionsaudioengine;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.lordavia.minionscore.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Joins a silent video (the recorded view) and a raw 16-bit PCM recording into one MP4: the video
 * samples are copied as they are, the PCM is encoded to AAC on the way in.
 */
public class VideoAudioMuxer {
    private static final String AAC = "audio/mp4a-latm";
    private static final long TIMEOUT_US = 10000;
    /**
     * This is the PCM read size per input buffer, and it is also given to the encoder as its
     * maximum input size.
     */
    private static final int BLOCK = 4096;

    private final String videoPath;
    private final String audioPath;
    private final File outFile;
    private final int channelCount;
    private final int sampleRate;

    public VideoAudioMuxer(String videoPath, String audioPath, File outFile, int channelCount, int sampleRate) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.outFile = outFile;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }

    /**
     * Runs the whole job on the calling thread. Progress goes from 0 to 100 with the PCM read; a
     * failure is reported to onFailure, the partial file is deleted and the error is thrown on.
     *
     * @param enableFade     fade the audio in and out, as the audio-only exports do
     * @param bytesPerSample bytes of one PCM sample (2 for 16-bit)
     */
    public void mux(TaskCallback callback, boolean enableFade, int bytesPerSample) throws IOException {
        MediaExtractor video = new MediaExtractor();
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        FileInputStream pcm = null;
        boolean started = false;
        try {
            video.setDataSource(videoPath);
            MediaFormat videoFormat = null;
            // Takes the first track whose MIME type starts with video/ and ignores every other
            // track in the file.
            for (int i = 0; i < video.getTrackCount(); i++) {
                MediaFormat f = video.getTrackFormat(i);
                if (f.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    video.selectTrack(i);
                    videoFormat = f;
                    break;
                }
            }
            if (videoFormat == null) {
                throw new IOException("no video track in " + videoPath);
            }
            // The encoder is set to AAC-LC at 128 kbit/s with the caller's rate and channel count.
            // These must match the PCM layout, because the PCM file has no header.
            MediaFormat audioFormat = MediaFormat.createAudioFormat(AAC, sampleRate, channelCount);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128 * 1000);
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, BLOCK);
            encoder = MediaCodec.createEncoderByType(AAC);
            encoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            muxer = new MediaMuxer(outFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            File pcmFile = new File(audioPath);
            long inSize = pcmFile.length();
            pcm = new FileInputStream(pcmFile);
            // Same fade lengths as StreamEngine's exports: 2 s, or a quarter of a short file.
            int fadeLength = inSize < 705600 ? (int) inSize / 4 : 352800;
            // The cast binds before the division. A 400,000-byte file gets 100,000-byte fades,
            // with the fade-out starting at byte 300,000, while any file from 705,600 bytes up
            // gets 352,800.
            long fadeOutStart = inSize - fadeLength;
            // The array lives across blocks and is passed to every applyFade call, so fade state
            // carries from one block to the next.
            int[] fadeIndex = new int[2];
            long read = 0;
            int lastProgress = -1;
            int audioTrack = -1;
            boolean inputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] block = new byte[BLOCK];
            while (true) {
                if (!inputDone) {
                    int in = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        // Timestamp of the block's first frame, taken from the bytes already read:
                        // 176,400 bytes of stereo 16-bit at 44,100 Hz is 44,100 frames, or
                        // 1,000,000 us.
                        long pts = read / (channelCount * bytesPerSample) * 1000000L / sampleRate;
                        // Never reads more than the codec's input buffer holds, so the put below
                        // stays inside it.
                        int n = pcm.read(block, 0, Math.min(block.length, encoder.getInputBuffer(in).capacity()));
                        if (n <= 0) {
                            encoder.queueInputBuffer(in, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // A short last block is copied to its exact length, so the fade sees
                            // only bytes that were really read.
                            byte[] data = n == block.length ? block : java.util.Arrays.copyOf(block, n);
                            if (enableFade) {
                                data = StreamEngine.applyFade(read, read + n, fadeOutStart, fadeIndex, fadeLength, data);
                            }
                            // The counter advances only after the fade, because the fade needs the
                            // block's start offset.
                            read += n;
                            ByteBuffer buffer = encoder.getInputBuffer(in);
                            buffer.clear();
                            buffer.put(data, 0, n);
                            encoder.queueInputBuffer(in, 0, n, pts, 0);
                            // An empty PCM file reports 100 at once. Only rising values reach the
                            // callback, at most once per percent.
                            int progress = inSize > 0 ? (int) (read * 100 / inSize) : 100;
                            if (callback != null && progress > lastProgress) {
                                callback.onProgress(progress);
                                lastProgress = progress;
                            }
                        }
                    }
                }
                int out = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // All tracks must be known before the muxer starts; the video goes in at once.
                    audioTrack = muxer.addTrack(encoder.getOutputFormat());
                    int videoTrack = muxer.addTrack(videoFormat);
                    muxer.start();
                    started = true;
                    // Copies the whole video track here, before any audio sample, since no other
                    // branch of the loop reads video.
                    copyVideo(video, muxer, videoTrack, videoFormat);
                } else if (out >= 0) {
                    boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    // Samples before the muxer starts are not written, and neither are codec
                    // config buffers, whose data reaches the muxer through the output format.
                    if (started && !config && info.size > 0) {
                        ByteBuffer buffer = encoder.getOutputBuffer(out);
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        muxer.writeSampleData(audioTrack, buffer, info);
                    }
                    encoder.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // End of stream without a format change would leave the muxer unstarted, so that case
            // is turned into a failure.
            if (!started) {
                throw new IOException("the audio encoder gave no output format");
            }
            muxer.stop();
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            Logger.warn("VideoAudioMuxer mux failed", e);
            // Removes a partial or empty output. The message passed to onFailure may be null.
            outFile.delete();
            if (callback != null) {
                callback.onFailure(e.getMessage());
            }
            // Non-IO exceptions, such as MediaCodec's runtime errors, are wrapped so that callers
            // deal with IOException only.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            if (pcm != null) {
                pcm.close();
            }
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (RuntimeException ignored) {
                }
                encoder.release();
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                }
            }
            video.release();
        }
    }

    /**
     * Copies every sample of the selected video track into the muxer.
     */
    private static void copyVideo(MediaExtractor video, MediaMuxer muxer, int track, MediaFormat format) {
        // The sample buffer is sized from the track's declared maximum, or 1 MiB when the format
        // gives none.
        int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            info.offset = 0;
            info.size = video.readSampleData(buffer, 0);
            if (info.size < 0) {
                break;
            }
            info.presentationTimeUs = video.getSampleTime();
            // Only the extractor's sync flag carries over, as the muxer's key-frame flag.
            info.flags = (video.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(track, buffer, info);
            video.advance();
        }
    }
}
