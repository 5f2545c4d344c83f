package com.ibbhub.mp3recorderlib.utils;

import de.sciss.jump3r.lowlevel.LameEncoder;
import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for mp3recorderlib's LameUtil (com.ibbhub.mp3recorderlib, a JNI front end for LAME,
 * not served by Maven Central): it hands the encoding on to jump3r (de.sciss:jump3r), a pure-Java
 * port of LAME. Only the members the app calls.
 */
public class LameUtil {
    private static LameEncoder encoder;
    private static int channels;

    /**
     * Sets up an encoder for 16-bit little-endian PCM with the given channels, bit rate and quality.
     */
    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
        channels = outChannel;
        AudioFormat source = new AudioFormat(inSampleRate, 16, outChannel, true, false);
        encoder = new LameEncoder(source, outBitrate,
                outChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
    }

    /**
     * Encodes {@code samples} samples per channel (the right channel is used in stereo only) and returns the bytes
     * written to {@code mp3buf}.
     */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int j = 0;
        for (int i = 0; i < samples; i++) {
            pcm[j++] = (byte) bufferLeft[i];
            pcm[j++] = (byte) (bufferLeft[i] >> 8);
            if (channels == 2) {
                pcm[j++] = (byte) bufferRight[i];
                pcm[j++] = (byte) (bufferRight[i] >> 8);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    /**
     * Writes out what the encoder still holds, and returns the bytes written.
     */
    public static int flush(byte[] mp3buf) {
        int written = encoder.encodeFinish(mp3buf);
        encoder.close();
        return written;
    }
}
