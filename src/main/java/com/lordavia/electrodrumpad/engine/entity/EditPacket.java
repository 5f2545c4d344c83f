/*
 * Bundles one pad entry with an edit payload, a pad id and an edited light path, so the set can be
 * written to an Android Parcel and rebuilt from it. It extends the pad entry type and reuses its
 * fields and setters. writeToParcel and the Parcel constructor must write and read the same fields
 * in the same order, because a Parcel holds no field names. Drawables, the light track and the
 * base type's dirty flags are not carried.
 */
package com.lordavia.electrodrumpad.engine.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class EditPacket extends SoundPacket.Packet implements Parcelable{
    /**
     * Rebuilds each instance through the protected Parcel constructor; newArray only allocates an
     * empty array.
     */
    public static final Creator<EditPacket> CREATOR = new Creator<EditPacket>() {
        @Override
        public EditPacket createFromParcel(Parcel source) {
            return new EditPacket(source);
        }

        @Override
        public EditPacket[] newArray(int size) {
            return new EditPacket[size];
        }
    };


    public static final String LIGHT_NO_KEY = "EDIT_LIGHT_NO";

    /**
     * The base constructor leaves key_code and bpm_loop_index null and volume at 100; payload is
     * stored as given.
     */
    public EditPacket(String name, String pad_location, String type, int playLoop, String pad_bg, String payload, String light) {
        super(name, pad_location, type, playLoop, pad_bg, light);
        this.payload = payload;
    }

    /**
     * Typed as Object so the overloaded setters can hold a String path or a Uri, both of which
     * writeValue can write.
     */
    private Object payload;
    private String pad_id = null;
    /**
     * Path of the light file chosen while editing, or LIGHT_NO_KEY when the light was removed;
     * null while the pad keeps its original light.
     */
    private String editLight;

    public String getEditLight() {
        return editLight;
    }

    public void setEditLight(String editLight) {
        this.editLight = editLight;
    }

    public Object getPayload() {
        return payload;
    }

    public String getPad_id() {
        return pad_id;
    }

    public void setPayload(Uri payload) {
        this.payload = payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setPad_id(String pad_id) {
        this.pad_id = pad_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies the pad's data fields and shares its bpm_loop_index array rather than cloning it;
     * pad_id and editLight start null.
     */
    public EditPacket(SoundPacket.Packet padbean, String wavpath) {
        super(padbean);
        payload = wavpath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getPlayLoop());
        dest.writeInt(getVolume());
        dest.writeString(getPad_id());
        // A null array and an empty array both write length 0, so an empty array comes back as
        // null.
        if (getBpm_loop_index() == null || getBpm_loop_index().length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(getBpm_loop_index().length);
            dest.writeIntArray(getBpm_loop_index());
        }
        dest.writeString(getKey_code());
        dest.writeString(getLight());
        dest.writeString(getName());
        dest.writeString(getPad_bg());
        dest.writeString(getPad_location());
        dest.writeString(getType());
        dest.writeValue(payload);
        dest.writeString(editLight);
    }

    /**
     * Goes through the setters, so setPad_bg marks the background drawable dirty even if the
     * writer's flag was clear.
     */
    protected EditPacket(Parcel in) {
        setPlayLoop(in.readInt());
        setVolume(in.readInt());
        setPad_id(in.readString());

        final int gridIndexLen = in.readInt();
        if (gridIndexLen > 0) {
            final int[] bpm_loop_index = new int[gridIndexLen];
            in.readIntArray(bpm_loop_index);
            setBpm_loop_index(bpm_loop_index);
        } else {
            setBpm_loop_index(null);
        }
        setKey_code(in.readString());
        setLight(in.readString());
        setName(in.readString());
        setPad_bg(in.readString());
        setPad_location(in.readString());
        setType(in.readString());
        // Uses this class's loader so readValue can rebuild a Parcelable payload such as a Uri.
        payload = in.readValue(EditPacket.class.getClassLoader());
        setEditLight(in.readString());
    }
}
