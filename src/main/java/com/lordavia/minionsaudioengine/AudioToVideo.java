/*
 * Turns an audio file and a still bitmap into an MP4. start decodes the audio with RawDecoder into
 * a temporary stereo 16-bit 44.1 kHz PCM file and takes the playing time from that file's byte
 * length. encodePicture then writes a silent H.264 file of the same length that repeats the
 * picture. Both temporary files go to VideoAudioMuxer, which encodes the PCM to AAC and merges the
 * two tracks. toI420 converts the bitmap once, and fillInput copies those planes into every
 * encoder input buffer.
 */
package com.lordavia.minionsaudioengine;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.lordavia.minionsaudioengine.audioprocess.decorder.impl.RawDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Makes a video of an audio file over a still picture ("audio to MV"): the picture is encoded as
 * an H.264 track as long as the audio, then joined with the audio by VideoAudioMuxer.
 */
public class AudioToVideo {
    private static final String AVC = "video/avc";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    /**
     * Each second of audio gets this many copies of the picture, so a 3-minute track needs 900
     * frames.
     */
    private static final int FRAME_RATE = 5;
    private static final long TIMEOUT_US = 10000;

    private final String audioPath;
    private final Bitmap background;
    private final String videoPath;

    public AudioToVideo(String audioPath, Bitmap background, String videoPath) {
        this.audioPath = audioPath;
        this.background = background;
        this.videoPath = videoPath;
    }

    /**
     * Does the whole job on the calling thread and throws on any failure; the temporary files are
     * removed either way.
     */
    public void start() throws Exception {
        File pcm = new File(videoPath + ".pcm");
        File silent = new File(videoPath + ".video.mp4");
        try {
            // The middle argument is bytes per sample. The value 2 gives 16-bit PCM, which the
            // duration formula below and the last argument of mux both rely on.
            new RawDecoder(CHANNELS, 2, SAMPLE_RATE).decodeFile(audioPath, pcm.getAbsolutePath());
            // Converts bytes to frames (4 bytes per stereo 16-bit frame) and then to microseconds:
            // 1,764,000 bytes is 441,000 frames, or 10,000,000 us. Dividing first drops any
            // partial frame.
            long durationUs = pcm.length() / (CHANNELS * 2) * 1000000L / SAMPLE_RATE;
            encodePicture(silent, durationUs);
            new VideoAudioMuxer(silent.getAbsolutePath(), pcm.getAbsolutePath(), new File(videoPath), CHANNELS, SAMPLE_RATE)
                    .mux(null, false, 2);
        } finally {
            pcm.delete();
            silent.delete();
        }
    }

    /**
     * Encodes the picture, repeated FRAME_RATE times a second for durationUs, into a video-only MP4.
     */
    private void encodePicture(File out, long durationUs) throws IOException {
        // Clearing the low bit makes both sides even, as the half-size chroma planes need. A
        // 1081x721 bitmap is encoded as 1080x720, losing its last column and its last row.
        int width = background.getWidth() & ~1;
        int height = background.getHeight() & ~1;
        byte[][] yuv = toI420(width, height);
        MediaFormat format = MediaFormat.createVideoFormat(AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec encoder = MediaCodec.createEncoderByType(AVC);
        MediaMuxer muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        boolean started = false;
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // At least one picture frame is encoded, even for a near-empty file. For 10 s the
            // picture frames are indices 0 to 49, and index 50 is the extra end-of-stream buffer.
            long frames = Math.max(1, durationUs * FRAME_RATE / 1000000L);
            long frame = 0;
            int track = -1;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                if (frame <= frames) {
                    int in = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        // Timestamps step by 200,000 us at 5 fps, so the end-of-stream buffer for
                        // frame 50 sits at 10 s, the audio's length.
                        long pts = frame * 1000000L / FRAME_RATE;
                        if (frame == frames) {
                            encoder.queueInputBuffer(in, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            int size = fillInput(encoder, in, yuv, width, height);
                            encoder.queueInputBuffer(in, 0, size, pts, 0);
                        }
                        frame++;
                    }
                }
                int outIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // The muxer can only take a track once the encoder's real output format is known,
                // and it must be started before any sample is written, hence the started gate
                // below.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                    started = true;
                } else if (outIndex >= 0) {
                    // Codec config buffers are dropped because the format from getOutputFormat
                    // already carries that data for the track.
                    boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    if (started && !config && info.size > 0) {
                        ByteBuffer buffer = encoder.getOutputBuffer(outIndex);
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        muxer.writeSampleData(track, buffer, info);
                    }
                    encoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // Reaching end of stream without a format change means no track was added and nothing
            // was written.
            if (!started) {
                throw new IOException("the video encoder gave no output format");
            }
            muxer.stop();
        } finally {
            try {
                encoder.stop();
            } catch (RuntimeException ignored) {
            }
            encoder.release();
            try {
                muxer.release();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Writes one frame into an input buffer: through its Image planes when the codec offers them
     * (any YUV 4:2:0 layout), else as planar I420. Returns the byte count to queue.
     */
    private static int fillInput(MediaCodec encoder, int index, byte[][] yuv, int width, int height) {
        // This is null when the codec offers no Image for this buffer, which sends the frame down
        // the flat-buffer path.
        Image image = encoder.getInputImage(index);
        if (image != null) {
            Image.Plane[] planes = image.getPlanes();
            for (int p = 0; p < 3; p++) {
                int w = p == 0 ? width : width / 2;
                int h = p == 0 ? height : height / 2;
                ByteBuffer buffer = planes[p].getBuffer();
                int rowStride = planes[p].getRowStride();
                int pixelStride = planes[p].getPixelStride();
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        // Absolute puts using the row and pixel strides place each sample where
                        // the codec's layout expects it. This covers planar chroma (pixel stride
                        // 1), interleaved chroma (stride 2) and padded rows.
                        buffer.put(y * rowStride + x * pixelStride, yuv[p][y * w + x]);
                    }
                }
            }
            return width * height * 3 / 2;
        }
        ByteBuffer buffer = encoder.getInputBuffer(index);
        buffer.clear();
        buffer.put(yuv[0]).put(yuv[1]).put(yuv[2]);
        return buffer.position();
    }

    /**
     * The picture as three planes (Y full size, U and V at half size each way), BT.601.
     */
    private byte[][] toI420(int width, int height) {
        int[] argb = new int[width * height];
        background.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yPlane = new byte[width * height];
        byte[] uPlane = new byte[width * height / 4];
        byte[] vPlane = new byte[width * height / 4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // Integer form of studio-range luma. White (255,255,255) gives ((220 x 255 + 128)
                // >> 8) + 16 = 235, and black gives 16.
                yPlane[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2x2 block and is not averaged.
                if ((x & 1) == 0 && (y & 1) == 0) {
                    // Index into the half-size planes: with width 8, pixel (4, 2) lands at 1 x 4 +
                    // 2 = 6.
                    int i = (y / 2) * (width / 2) + x / 2;
                    uPlane[i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    vPlane[i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return new byte[][]{yPlane, uPlane, vPlane};
    }
}
