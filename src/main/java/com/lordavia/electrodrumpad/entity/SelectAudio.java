package com.lordavia.electrodrumpad.entity;

import android.net.Uri;

/**
 * An audio the user can pick as a pad's sound: a media item (by Uri) or a file (by path), with
 * its name and duration in milliseconds.
 */
public abstract class SelectAudio {
    private final String name;
    private final long duration;

    protected SelectAudio(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * An audio of the media store.
     */
    public static class SelectUriAudio extends SelectAudio {
        private final Uri uri;

        public SelectUriAudio(String name, long duration, Uri uri) {
            super(name, duration);
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    /**
     * An audio file on disk.
     */
    public static class SelectPathAudio extends SelectAudio {
        private final String path;

        public SelectPathAudio(String name, long duration, String path) {
            super(name, duration);
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
