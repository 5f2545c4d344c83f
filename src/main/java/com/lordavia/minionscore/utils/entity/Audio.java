/*
 * Describes one audio item so it can be passed between Android components as a Parcelable and kept
 * or sent through Java serialization. writeToParcel and the Parcel constructor must write and read
 * the fields in the same order. The writeObject and readObject pair carries the transient Uri as a
 * string. Equality depends only on the title.
 */
package com.lordavia.minionscore.utils.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Audio implements Parcelable, Serializable {
    private long duration;
    private String filePath;
    private String folder;
    private int audioType;
    private long size;
    private long dateAdded;
    private String title;
    private String album;
    private String artist;
    /**
     * Marked transient because Uri is not Serializable; writeObject and readObject carry it
     * instead.
     */
    private transient Uri uri;
    private String lyric;
    /**
     * These flags travel in the parcel as single bytes, 1 for true and 0 for false.
     */
    private boolean selected;
    private boolean playing;
    private boolean favorite;
    private boolean enabled;
    private long lastModified;

    public final static String ASSET_PREFIX = "assents://";

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFolder() {
        return folder;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int getAudioType() {
        return audioType;
    }

    /**
     * Two items are equal when their titles match, so two files with the same title at different
     * paths count as equal in List.contains or remove.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Audio) {
            return title.equals(((Audio) obj).title);
        }
        return false;
    }

    public long getSize() {
        return size;
    }


    public String getLyric() {
        return lyric;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public Uri getUri() {
        return uri;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Uri is not Serializable, so Java serialization carries it as its string form.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The default fields come first and the URI string follows, and readObject reads them back
        // in that order. A null uri is written as null and restored as null.
        out.defaultWriteObject();
        out.writeObject(uri == null ? null : uri.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads the string written after the default fields; a null string leaves uri null.
        String uriString = (String) in.readObject();
        uri = uriString == null ? null : Uri.parse(uriString);
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format, and the Parcel constructor reads the same
        // sequence, so adding or moving a field means changing both places.
        dest.writeInt(this.audioType);
        dest.writeLong(this.size);
        dest.writeLong(this.duration);
        dest.writeLong(this.dateAdded);
        dest.writeString(this.title);
        dest.writeLong(this.lastModified);
        // Uri is itself Parcelable, so it is written with its type information and may be null.
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.album);
        dest.writeString(this.artist);
        dest.writeString(this.folder);
        dest.writeString(this.filePath);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.playing ? (byte) 1 : (byte) 0);
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.lyric);
    }

    public Audio() {
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    /**
     * Rebuilds an item by reading fields in exactly the order writeToParcel wrote them, with lyric
     * last.
     */
    protected Audio(Parcel in) {
        this.audioType = in.readInt();
        this.size = in.readLong();
        this.duration = in.readLong();
        this.dateAdded = in.readLong();
        this.title = in.readString();
        this.lastModified = in.readLong();
        // Passing Uri's class loader lets the parcel recreate the concrete Uri type.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.album = in.readString();
        this.artist = in.readString();
        this.folder = in.readString();
        this.filePath = in.readString();
        // Any nonzero byte reads as true, which matches the 1 or 0 written for each flag.
        this.selected = in.readByte() != 0;
        this.playing = in.readByte() != 0;
        this.favorite = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
        this.lyric = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild an Audio from a Parcel;
     * newArray supplies typed arrays for bulk reads.
     */
    public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel source) {
            return new Audio(source);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };
}
