/*
 * Converts between 16-bit values and byte pairs in either byte order, and blends two byte-encoded
 * values. Decoding goes through bytePairToShort and encoding follows the shortToBytes layout. No
 * state is shared between calls.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.convert;

/**
 * 解码
 */

public class ByteConverter {

    /**
     * Each value is halved before adding so the sum stays in short range: 32767/2 + 32767/2 =
     * 32766. Integer division drops odd remainders, so 3 and 3 give 1 + 1 = 2.
     */
    public static byte[] averageToBytes(byte b1, byte b2,
                                        byte b3, byte b4, boolean bigEndian) {
        short s1 = bytePairToShort(b1, b2, bigEndian);
        short s2 = bytePairToShort(b3, b4, bigEndian);
        short c = (short) (s1 / 2 + s2 / 2);
        return shortToBytes(c, bigEndian);
    }

    /**
     * Methods which uses the weighted average
     */
    public static short weightedToShort(byte b1, byte b2,
                                              byte b3, byte b4, float weightedA, float weightedB, boolean bigEndian) {
        short s1 = bytePairToShort(b1, b2, bigEndian);
        short s2 = bytePairToShort(b3, b4, bigEndian);
        // The float result is narrowed to short, so weights that sum above 1 can wrap. For
        // example, 100*0.25 + 200*0.75 = 175.
        short c = (short) (s1 * weightedA + s2 * weightedB);
        return c;
    }

    /**
     * A Methods which takes a short and returns a two byte array in the given byte order
     */
    public static byte[] shortToBytes(short s, boolean bigEndian) {
        byte[] byteArray = new byte[2];
        // Big endian puts the high byte first: 0x1234 gives {0x12, 0x34} in big endian and {0x34,
        // 0x12} in little endian.
        if (bigEndian) {
            byteArray[1] = (byte) (s & 0xFF);
            byteArray[0] = (byte) ((s >> 8) & 0xFF);
        } else {
            byteArray[0] = (byte) (s & 0xFF);
            byteArray[1] = (byte) ((s >> 8) & 0xFF);
        }

        return byteArray;
    }

    public static byte[] shortsToBytes(short[] data, boolean bigEndian) {
        return shortsToBytesCount(data, data.length, bigEndian);
    }

    public static byte[] shortsToBytesCount(short[] data, int length, boolean bigEndian) {
        // The length is capped at the array size, so 3 shorts with length 5 give 6 bytes. A
        // negative length makes the array allocation throw.
        int count = length > data.length ? data.length : length;
        byte[] bytes = new byte[count * 2];

        for (int i = 0; i < count; i++)
        {
            short val = data[i];
            if (bigEndian) {
                bytes[i * 2 + 1] = (byte) (val & 0xff);
                bytes[i * 2] = (byte) ((val >> 8) & 0xff);
            }else {
                bytes[i * 2] = (byte) (val & 0xff);
                bytes[i * 2 + 1] = (byte) ((val >> 8) & 0xff);
            }

        }

        return bytes;
    }

    /**
     * A Methods which takes shorts and returns the little endian byte array
     */
    public static byte[] shortsToBytesBigEndian(short[] bits) {
        byte[] result = new byte[bits.length * 2];
        int index = 0;
        for (int i=0;i<bits.length;i++) {
            // Each value is written low byte first, so {0x1234} yields {0x34, 0x12}.
            byte[] bs = shortToBytes(bits[i] ,false);
            result[index++] = bs[0];
            result[index++] = bs[1];
        }
        return result;
    }

    /**
     * A Methods which takes a byte array and returns the shorts made of each byte pair
     */
    public static Short[] bytesToShorts(byte[] buffer, boolean bigEndian) {
        if (buffer == null) return null;

        // An odd-length buffer loses its last byte, since 5 bytes give 5/2 = 2 shorts.
        Short[] shorts = new Short[buffer.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            int p = i * 2;
            shorts[i] = bytePairToShort(buffer[p + 0], buffer[p + 1], bigEndian);
        }
        return shorts;
    }

    /**
     * A Methods which takes two byte and returns one short
     */
    public static short bytePairToShort(byte small, byte large, boolean bigEndian) {
        int value = 0;
        if (bigEndian) {
            // Masking with 0xFF stops sign extension. In big-endian mode the first argument
            // becomes the high byte, so 0x12 and 0x34 give 0x1234.
            value = value | (short) (small & 0x00FF) ;
            value = (short)value << 8 ;
            value = value | (short) (large & 0x00FF) ;
        }else {
            value = value | (short) (large & 0x00FF);
            value = (short)value << 8;
            value = value | (short) (small & 0x00FF);
        }
        // Narrowing keeps only the low 16 bits, so 0xFF and 0xFF give -1.
        return (short) value;
    }
}
