/*
 * Describes one video item so it can be passed between components as a Parcelable and kept through
 * Java serialization. The parcel write and read sequences must match field for field. The
 * transient Uri travels as its string form in both mechanisms: Uri.toString on the way out and
 * Uri.parse on the way back.
 */
package com.lordavia.minionscore.utils.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Video implements Parcelable, Serializable {
    private String title;
    private String album;
    /**
     * Marked transient because Uri is not Serializable; writeObject and readObject carry it as a
     * string.
     */
    private transient Uri uri;
    private long duration;
    private int width;
    private double latitude;
    private double longitude;
    private long dateAdded;
    private long size;
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public long getSize() {
        return size;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getWidth() {
        return width;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Although deprecated, album is still parcelled and serialized along with the other fields.
     */
    @Deprecated
    public String getAlbum() {
        return album;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Writes the same duration field as setDuration, so whichever of the two setters runs last
     * wins.
     */
    public void setDurationValue(long durationValue) {
        this.duration = durationValue;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Uri is not Serializable, so Java serialization carries it as its string form.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The default fields come first and the URI string follows; a null uri round-trips as
        // null.
        out.defaultWriteObject();
        out.writeObject(uri == null ? null : uri.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads the string written after the default fields; null gives a null uri.
        String uriString = (String) in.readObject();
        uri = uriString == null ? null : Uri.parse(uriString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format, and the private Parcel constructor reads the same
        // sequence, so any change has to be made in both places.
        dest.writeInt(this.width);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeLong(this.dateAdded);
        dest.writeLong(this.duration);
        // The Uri goes into the parcel as a string, so uri must be set before parcelling; the
        // constructor parses it back.
        dest.writeString(this.uri.toString());
        dest.writeLong(this.size);
        dest.writeString(this.title);
        dest.writeString(this.album);
        dest.writeString(this.filePath);
    }

    public Video() {
    }

    /**
     * Private, so rebuilding from a Parcel happens only through CREATOR.
     */
    private Video(Parcel in) {
        this.width = in.readInt();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.dateAdded = in.readLong();
        this.duration = in.readLong();
        // Parses the string written in writeToParcel back into a Uri.
        this.uri = Uri.parse(in.readString());
        this.size = in.readLong();
        this.title = in.readString();
        this.album = in.readString();
        this.filePath = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a Video from a Parcel.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
