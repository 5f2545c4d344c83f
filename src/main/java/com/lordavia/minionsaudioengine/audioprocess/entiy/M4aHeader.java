/*
 * Produces the bytes that come before the AAC frames of an .m4a file. create totals the frame
 * sizes, builds ftyp and then builds moov twice. The first pass only measures moov's length, so
 * that the second pass can hold the real offset of the frame data. moov nests the movie, track and
 * media headers around a sample table in which every frame lasts 1024 samples and all frames form
 * one chunk. mp4a adds the AAC-LC decoder configuration, and the small helpers write big-endian
 * box and descriptor structures.
 */
package com.lordavia.minionsaudioengine.audioprocess.entiy;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Builds the MP4 (M4A) container head for a run of raw AAC-LC frames: ftyp, a moov box that
 * indexes every frame, and the head of the mdat box. Writing the frames right after it, in order,
 * gives a playable .m4a file.
 */
public final class M4aHeader {
    private static final int SAMPLES_PER_FRAME = 1024;
    /**
     * The position of a rate in this table is the sampling-frequency index written into the
     * AudioSpecificConfig.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private M4aHeader() {
    }

    /**
     * @param sampleRate audio sample rate
     * @param channels   channel count
     * @param frameSizes byte size of each AAC frame, in the order they follow the head
     * @param bitRate    average bit rate, written into the decoder configuration
     */
    public static byte[] create(int sampleRate, int channels, int[] frameSizes, int bitRate) {
        long dataSize = 0;
        int maxFrame = 0;
        for (int size : frameSizes) {
            dataSize += size;
            maxFrame = Math.max(maxFrame, size);
        }
        // Duration is counted in sample-rate units, the timescale used below: 430 frames at 44,100
        // Hz give 440,320, about 9.98 s.
        long duration = (long) frameSizes.length * SAMPLES_PER_FRAME;
        byte[] ftyp = box("ftyp", concat(ascii("M4A "), int32(0), ascii("M4A "), ascii("mp42"), ascii("isom")));
        // The chunk offset points past this head, whose length does not depend on the offset value.
        byte[] moov = moov(sampleRate, channels, frameSizes, bitRate, maxFrame, duration, 0);
        // Offset of the first frame: ftyp plus moov plus the 8-byte mdat header that ends this
        // head.
        int headLength = ftyp.length + moov.length + 8;
        moov = moov(sampleRate, channels, frameSizes, bitRate, maxFrame, duration, headLength);
        // The mdat size counts its own 8-byte header plus all frame bytes.
        return concat(ftyp, moov, int32((int) (dataSize + 8)), ascii("mdat"));
    }

    private static byte[] moov(int sampleRate, int channels, int[] frameSizes, int bitRate, int maxFrame,
                               long duration, int chunkOffset) {
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        ByteBuffer mvhd = ByteBuffer.allocate(100);
        // After version and flags and two zero times come the timescale, the duration, rate 1.0 in
        // 16.16 fixed point and volume 1.0 in 8.8, then reserved fields, the matrix, six zero
        // words and next track ID 2.
        mvhd.putInt(0).putInt(0).putInt(0).putInt(sampleRate).putInt((int) duration)
                .putInt(0x10000).putShort((short) 0x100).putShort((short) 0).putInt(0).putInt(0);
        for (int m : matrix) mvhd.putInt(m);
        for (int i = 0; i < 6; i++) mvhd.putInt(0);
        mvhd.putInt(2);
        ByteBuffer tkhd = ByteBuffer.allocate(84);
        tkhd.putInt(0x7).putInt(0).putInt(0).putInt(1).putInt(0).putInt((int) duration)
                .putInt(0).putInt(0).putShort((short) 0).putShort((short) 1).putShort((short) 0x100).putShort((short) 0);
        for (int m : matrix) tkhd.putInt(m);
        tkhd.putInt(0).putInt(0);
        ByteBuffer mdhd = ByteBuffer.allocate(24);
        mdhd.putInt(0).putInt(0).putInt(0).putInt(sampleRate).putInt((int) duration).putShort((short) 0x55c4).putShort((short) 0);
        byte[] hdlr = concat(int32(0), int32(0), ascii("soun"), int32(0), int32(0), int32(0), ascii("SoundHandler"), new byte[1]);
        byte[] smhd = concat(int32(0), int32(0));
        byte[] dref = concat(int32(0), int32(1), box("url ", int32(1)));
        // One stts entry gives every frame 1024 samples. stsc puts all frames in a single chunk,
        // so stco holds one offset. stsz with sample size 0 lists each frame's own size.
        byte[] stbl = box("stbl", concat(
                box("stsd", concat(int32(0), int32(1), mp4a(sampleRate, channels, bitRate, maxFrame))),
                box("stts", concat(int32(0), int32(1), int32(frameSizes.length), int32(SAMPLES_PER_FRAME))),
                box("stsc", concat(int32(0), int32(1), int32(1), int32(frameSizes.length), int32(1))),
                box("stsz", concat(int32(0), int32(0), int32(frameSizes.length), int32s(frameSizes))),
                box("stco", concat(int32(0), int32(1), int32(chunkOffset)))));
        byte[] minf = box("minf", concat(box("smhd", smhd), box("dinf", box("dref", dref)), stbl));
        byte[] mdia = box("mdia", concat(box("mdhd", mdhd.array()), box("hdlr", hdlr), minf));
        byte[] trak = box("trak", concat(box("tkhd", tkhd.array()), mdia));
        return box("moov", concat(box("mvhd", mvhd.array()), trak));
    }

    /**
     * The sample entry with its elementary stream descriptor (AAC-LC AudioSpecificConfig).
     */
    private static byte[] mp4a(int sampleRate, int channels, int bitRate, int maxFrame) {
        // Rates missing from the table fall back to index 4, the 44,100 entry.
        int index = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                index = i;
            }
        }
        // Five bits carry object type 2 (AAC-LC), four bits the rate index and four bits the
        // channel count. 44,100 Hz stereo gives the bytes 0x12 0x10.
        byte[] asc = {(byte) ((2 << 3) | (index >> 1)), (byte) (((index & 1) << 7) | (channels << 3))};
        byte[] decSpecific = descriptor(0x05, asc);
        ByteBuffer dcd = ByteBuffer.allocate(13);
        // The 3-byte buffer size is written as its top byte followed by a short holding the low 16
        // bits. The maximum and average bit rates after it are both bitRate.
        dcd.put((byte) 0x40).put((byte) 0x15).put((byte) (maxFrame >> 16)).putShort((short) maxFrame)
                .putInt(bitRate).putInt(bitRate);
        byte[] decConfig = descriptor(0x04, concat(dcd.array(), decSpecific));
        byte[] es = descriptor(0x03, concat(new byte[]{0, 1, 0}, decConfig, descriptor(0x06, new byte[]{2})));
        byte[] esds = box("esds", concat(int32(0), es));
        // The entry holds channel count and a 16-bit sample size, and the sample rate is shifted
        // into 16.16 fixed point.
        ByteBuffer entry = ByteBuffer.allocate(28);
        entry.putInt(0).putShort((short) 0).putShort((short) 1).putInt(0).putInt(0)
                .putShort((short) channels).putShort((short) 16).putInt(0).putInt(sampleRate << 16);
        return box("mp4a", concat(entry.array(), esds));
    }

    private static byte[] descriptor(int tag, byte[] body) {
        // The length takes four bytes, three 0x80 continuation bytes and then the value, so only
        // the last byte carries the length.
        return concat(new byte[]{(byte) tag, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) body.length}, body);
    }

    private static byte[] box(String type, byte[] body) {
        return concat(int32(body.length + 8), ascii(type), body);
    }

    private static byte[] int32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    private static byte[] int32s(int[] values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    private static byte[] ascii(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) b[i] = (byte) s.charAt(i);
        return b;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
