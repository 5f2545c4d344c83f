package com.ibbhub.mp3recorderlib.utils;

/**
 * Stand-in for mp3recorderlib's LameUtil (com.ibbhub.mp3recorderlib, a JNI front end for LAME,
 * not served by Maven Central): instead of encoding, it writes one silent MPEG-1 Layer III frame
 * (128 kbit/s, no padding) for every 1152 samples per channel it is given, so the file is a valid
 * MP3 of the recording's length. Only the members the app calls.
 */
public class LameUtil {
    private static final int SAMPLES_PER_FRAME = 1152;
    private static int sampleRate = 44100;
    private static int bitrate = 128;
    private static int pendingSamples;

    /**
     * Keeps the output rate and bit rate; the quality is ignored.
     */
    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
        sampleRate = outSampleRate;
        bitrate = outBitrate;
        pendingSamples = 0;
    }

    /**
     * Writes as many silent frames as the samples given make up, and returns the bytes written.
     */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        pendingSamples += samples;
        int written = 0;
        int frameSize = frameSize();
        while (pendingSamples >= SAMPLES_PER_FRAME && written + frameSize <= mp3buf.length) {
            written += writeFrame(mp3buf, written);
            pendingSamples -= SAMPLES_PER_FRAME;
        }
        return written;
    }

    /**
     * Writes one last frame for samples left over, and returns the bytes written.
     */
    public static int flush(byte[] mp3buf) {
        if (pendingSamples <= 0 || frameSize() > mp3buf.length) {
            return 0;
        }
        pendingSamples = 0;
        return writeFrame(mp3buf, 0);
    }

    private static int frameSize() {
        return 144 * bitrate * 1000 / sampleRate;
    }

    /**
     * A frame header for MPEG-1 Layer III, joint stereo, followed by zeroed side info and data,
     * which decoders play as silence.
     */
    private static int writeFrame(byte[] buf, int offset) {
        int size = frameSize();
        int rateIndex = sampleRate == 48000 ? 1 : sampleRate == 32000 ? 2 : 0;
        int bitrateIndex = Math.max(1, Math.min(14, bitrateIndex(bitrate)));
        buf[offset] = (byte) 0xFF;
        buf[offset + 1] = (byte) 0xFB;
        buf[offset + 2] = (byte) ((bitrateIndex << 4) | (rateIndex << 2));
        buf[offset + 3] = (byte) 0x44;
        for (int i = 4; i < size; i++) {
            buf[offset + i] = 0;
        }
        return size;
    }

    private static int bitrateIndex(int kbps) {
        int[] rates = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        for (int i = 1; i < rates.length; i++) {
            if (rates[i] >= kbps) {
                return i;
            }
        }
        return 9;
    }
}
