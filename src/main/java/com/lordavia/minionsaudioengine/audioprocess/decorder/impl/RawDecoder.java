/*
 * Converts an audio file, or a byte range of an open file descriptor, into a headerless
 * little-endian PCM file at a fixed layout. Both public entry points open a MediaExtractor and
 * pass it to decode. decode selects the first audio track, runs it through a MediaCodec decoder
 * and hands every decoded buffer to a Converter. The Converter maps each frame to the target
 * channel count and resamples by linear interpolation, keeping its position across buffers.
 * Failures are logged and wrapped in the declared checked exception, and the partial output is
 * deleted.
 */
package com.lordavia.minionsaudioengine.audioprocess.decorder.impl;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.lordavia.minionscore.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Decodes a compressed audio file (anything MediaExtractor and MediaCodec read: mp3, aac/m4a,
 * wav, ogg...) into a raw 16-bit little-endian PCM file with the channel count and sample rate
 * given to the constructor; other channel counts are mixed down or duplicated and other rates are
 * resampled linearly.
 */
public class RawDecoder {
    private static final long TIMEOUT_US = 10000;

    private final int channelCount;
    private final int bytesPerSample;
    private final int sampleRate;

    /**
     * bytesPerSample only sizes the Converter's output buffer; samples are always written with
     * putShort.
     */
    public RawDecoder(int channelCount, int bytesPerSample, int sampleRate) {
        this.channelCount = channelCount;
        this.bytesPerSample = bytesPerSample;
        this.sampleRate = sampleRate;
    }

    /**
     * Decodes the file at srcPath into dstPath.
     */
    public void decodeFile(String srcPath, String dstPath) throws com.bytedance.sdk.commonsdk.biz.proguard.q6.a {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(srcPath);
        } catch (IOException e) {
            // decode releases the extractor in its finally block, but decode is never reached on
            // this path, so the extractor is released here.
            extractor.release();
            throw new com.bytedance.sdk.commonsdk.biz.proguard.q6.a("cannot open " + srcPath, e);
        }
        decode(extractor, dstPath);
    }

    /**
     * Decodes length bytes at offset of an open file (an asset, a raw resource or a content Uri)
     * into dstPath.
     */
    public void decodeFileDescriptor(FileDescriptor fd, String dstPath, long offset, long length)
            throws com.bytedance.sdk.commonsdk.biz.proguard.q6.a {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(fd, offset, length);
        } catch (IOException e) {
            extractor.release();
            throw new com.bytedance.sdk.commonsdk.biz.proguard.q6.a("cannot open file descriptor", e);
        }
        decode(extractor, dstPath);
    }

    /**
     * Runs the first audio track through its decoder. A failure deletes the partial output, so
     * no broken cache file is left behind.
     */
    private void decode(MediaExtractor extractor, String dstPath) throws com.bytedance.sdk.commonsdk.biz.proguard.q6.a {
        MediaCodec codec = null;
        OutputStream out = null;
        try {
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                throw new com.bytedance.sdk.commonsdk.biz.proguard.q6.a("no audio track", null);
            }
            // Built from the container's format first, then replaced when the decoder reports its
            // actual output format.
            Converter converter = new Converter(format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                    format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            out = new BufferedOutputStream(new FileOutputStream(dstPath));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            // After the last sample an empty end-of-stream buffer is queued. The
                            // decoder echoes that flag on its final output, which ends the loop.
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    // A new Converter starts again at position 0, base 0 and no previous frame, so
                    // any earlier resampling state is dropped.
                    converter = new Converter(outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                } else if (outIndex >= 0) {
                    if (info.size > 0) {
                        ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        // The slice starts at info.offset, and its bytes are read as 16-bit
                        // samples in the platform byte order.
                        converter.write(buffer.slice().order(ByteOrder.nativeOrder()).asShortBuffer(), out);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // Closing here flushes the buffered stream. Setting out to null tells the finally
            // block that the file is complete and must be kept.
            out.close();
            out = null;
        } catch (IOException | RuntimeException e) {
            Logger.warn("RawDecoder decode failed", e);
            throw new com.bytedance.sdk.commonsdk.biz.proguard.q6.a("decode failed", e);
        } finally {
            // out is still set only when a failure came after the file was opened, so the partial
            // file is closed and deleted.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                new File(dstPath).delete();
            }
            if (codec != null) {
                try {
                    codec.stop();
                } catch (RuntimeException ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Maps decoded frames to the target channel count and sample rate, across buffer boundaries.
     */
    private class Converter {
        private final int srcChannels;
        /**
         * Source frames per output frame. 48,000 Hz into 44,100 gives about 1.0884, so some source
         * frames are skipped, while 22,050 into 44,100 gives 0.5, two outputs per source frame.
         */
        private final double step;
        /** Next output position, in source frames counted from the start of the stream. */
        private double position;
        /** Index of the first frame of the current buffer. */
        private long base;
        /** The last frame of the previous buffer, already in the target channel layout. */
        private short[] previous;

        Converter(int srcRate, int srcChannels) {
            this.srcChannels = srcChannels;
            this.step = (double) srcRate / sampleRate;
        }

        void write(ShortBuffer samples, OutputStream out) throws IOException {
            int frames = samples.remaining() / srcChannels;
            short[][] mapped = new short[frames][];
            for (int i = 0; i < frames; i++) {
                mapped[i] = mapChannels(samples, i * srcChannels);
            }
            // Leaves room for frames/step output frames plus two. With 1024 frames at step 1.0884
            // that is 942 frames, or 3,768 bytes for stereo 16-bit, and the remaining-space test
            // keeps the loop inside it.
            ByteBuffer bytes = ByteBuffer.allocate((int) (frames / step + 2) * channelCount * bytesPerSample)
                    .order(ByteOrder.LITTLE_ENDIAN);
            // Stops one frame short of the buffer end so that mapped[i + 1] exists. When the loop
            // ends on this position test, position is at least base + frames - 1, so after base
            // advances the next call has i of at least -1. The first call starts with position
            // equal to base, so previous is never read while null.
            while (position < base + frames - 1 && bytes.remaining() >= channelCount * bytesPerSample) {
                int i = (int) (Math.floor(position) - base);
                double frac = position - Math.floor(position);
                // When i is -1, interpolation starts from the previous buffer's last frame:
                // position 9.3 with base 10 mixes frame 9 (previous) and frame 10 (mapped[0]) at
                // 0.3.
                short[] a = i < 0 ? previous : mapped[i];
                short[] b = mapped[i + 1];
                for (int c = 0; c < channelCount; c++) {
                    // Linear interpolation rounded to the nearest value: a = 1000, b = 2000 and
                    // frac 0.25 give 1250.
                    bytes.putShort((short) Math.round(a[c] + (b[c] - a[c]) * frac));
                }
                position += step;
            }
            if (frames > 0) {
                previous = mapped[frames - 1];
                base += frames;
            }
            out.write(bytes.array(), 0, bytes.position());
        }

        private short[] mapChannels(ShortBuffer samples, int offset) {
            short[] frame = new short[channelCount];
            // Down-mixing to mono averages all source channels, so stereo 1000 and -200 give 400.
            if (channelCount == 1 && srcChannels > 1) {
                int sum = 0;
                for (int c = 0; c < srcChannels; c++) {
                    sum += samples.get(samples.position() + offset + c);
                }
                frame[0] = (short) (sum / srcChannels);
            } else {
                for (int c = 0; c < channelCount; c++) {
                    // Otherwise channel c copies source channel c, or the last source channel when
                    // there are fewer. Mono fills both stereo channels, and six channels into
                    // stereo keep only the first two.
                    frame[c] = samples.get(samples.position() + offset + Math.min(c, srcChannels - 1));
                }
            }
            return frame;
        }
    }
}
