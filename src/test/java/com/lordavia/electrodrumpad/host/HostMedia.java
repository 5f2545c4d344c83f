package com.lordavia.electrodrumpad.host;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * The media platform as Android's behaves for the host, where Robolectric's knows only what it is told: the extractor
 * reads the file it opens (a WAV file's sound, an MP3 file's sound decoded by jump3r, any other file as the picture
 * track that the platform's video encoder wrote into it), and the recorder leaves its file with what it encoded.
 */
public final class HostMedia {

    private HostMedia() {
    }

    /** The media extractor: tells Robolectric's the tracks of each file as it is opened. */
    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {

        @Override
        @Implementation
        protected void setDataSource(String path) {
            synchronized (HostMedia.class) {
                try {
                    if (new File(path).length() > 12) {
                        read(path);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                super.setDataSource(path);
            }
        }

        /** Writes the sample at the offset, as the platform's does, whatever the buffer's position was. */
        @Override
        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            buffer.clear().position(offset);
            int size = super.readSampleData(buffer, offset);
            if (size >= 0) {
                buffer.limit(offset + size).position(offset);
            }
            return size;
        }

        /** Tells Robolectric's extractor the tracks of the file, in place of any it was told before for that path. */
        private static void read(String path) throws Exception {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            boolean id3 = new String(bytes, 0, 3, "US-ASCII").equals("ID3");
            if (id3 || (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xe0) == 0xe0) { // MP3: a tag or a frame sync
                File wav = File.createTempFile("decoded", ".wav");
                new de.sciss.jump3r.Main().run(new String[] {"--decode", "--silent", path, wav.getPath()});
                bytes = Files.readAllBytes(wav.toPath());
                wav.delete();
            }
            Field f = ShadowMediaExtractor.class.getDeclaredField("tracksMap");
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).remove(DataSource.toDataSource(path));
            if (!new String(bytes, 8, 4, "US-ASCII").equals("WAVE")) {
                addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 320, 480), bytes);
                return;
            }
            ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            int channels = 1;
            int rate = 44100;
            for (int at = 12; at + 8 <= wav.limit(); ) {
                String id = new String(bytes, at, 4, "US-ASCII");
                int size = wav.getInt(at + 4);
                if (id.equals("fmt ")) {
                    channels = wav.getShort(at + 10);
                    rate = wav.getInt(at + 12);
                } else if (id.equals("data")) {
                    addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/raw", rate, channels),
                            Arrays.copyOfRange(bytes, at + 8, Math.min(bytes.length, at + 8 + size)));
                }
                at += 8 + size + (size & 1);
            }
        }
    }

    /** The media recorder: on stop, its output file holds an encoded frame's worth (Robolectric's writes nothing). */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try {
                if (getOutputPath() != null) {
                    Files.write(new File(getOutputPath()).toPath(), new byte[4096]);
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
