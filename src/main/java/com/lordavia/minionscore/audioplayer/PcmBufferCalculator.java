/*
 * Sizes a buffer for mono PCM at a given rate: the larger of the platform's minimum record buffer
 * and 100 ms of audio, rounded up to a whole number of 160-sample chunks.
 */
package com.lordavia.minionscore.audioplayer;

import android.media.AudioFormat;
import android.media.AudioRecord;

public class PcmBufferCalculator {

    public static final int FRAMES_PER_CHUNK = 160; //缓冲大小为每块大小的倍数
    public static final int BUFFER_PERCENT = 100;


    public enum PcmFormat {

        PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),
        PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

        private int bytesPerSample;
        private int encoding;

        private PcmFormat(int bytesPerSample, int encoding) {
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

    public static int computeBufferSize(int sampleRate, PcmFormat format) {
        int bufSize = AudioRecord.getMinBufferSize(
                sampleRate,
                AudioFormat.CHANNEL_IN_MONO,
                format.getEncoding()
        );

        // A negative error code from getMinBufferSize is also replaced here, since the 100 ms
        // figure is positive for any positive rate.
        bufSize = Math.max(
                bufSize,
                sampleRate * format.getBytesPerSample() / 10); // 100 ms，0.1 second

        // Example at 44100 Hz, 16-bit, with a smaller minimum: 8820 bytes is 4410 samples, 4410 %
        // 160 = 90, so 70 samples are added, giving 4480 × 2 = 8960 bytes.
        int whole = (bufSize / format.getBytesPerSample()) % PcmBufferCalculator.FRAMES_PER_CHUNK;
        if (whole != 0) {//保证为均摊值
            int rem = PcmBufferCalculator.FRAMES_PER_CHUNK - whole;
            bufSize = (bufSize / format.getBytesPerSample() + rem) * format.getBytesPerSample();
        }
        return bufSize;
    }
}
