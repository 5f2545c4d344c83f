package com.lordavia.minionsaudioengine.audioprocess.entiy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 44-byte RIFF/WAVE header of a 16-bit PCM file.
 */
public final class WavHeader {
    public static final int SIZE = 44;
    private static final int BITS_PER_SAMPLE = 16;

    private WavHeader() {
    }

    /**
     * @param sampleRate samples per second
     * @param channels   channel count
     * @param frames     number of sample frames that follow (one 16-bit sample per channel each)
     * @return the header bytes, little-endian as RIFF requires
     */
    public static byte[] create(int sampleRate, int channels, int frames) {
        int blockAlign = channels * BITS_PER_SAMPLE / 8;
        int dataLength = frames * blockAlign;
        ByteBuffer b = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{'R', 'I', 'F', 'F'});
        b.putInt(36 + dataLength);
        b.put(new byte[]{'W', 'A', 'V', 'E'});
        b.put(new byte[]{'f', 'm', 't', ' '});
        b.putInt(16);
        b.putShort((short) 1); // PCM
        b.putShort((short) channels);
        b.putInt(sampleRate);
        b.putInt(sampleRate * blockAlign);
        b.putShort((short) blockAlign);
        b.putShort((short) BITS_PER_SAMPLE);
        b.put(new byte[]{'d', 'a', 't', 'a'});
        b.putInt(dataLength);
        return b.array();
    }
}
