/*
 * Points record that can travel between Android components as a Parcelable. writeToParcel flattens
 * the six fields, and the Parcel constructor, reached through CREATOR, reads them back. The public
 * constructor builds a record locally and leaves id at 0.
 */
package com.lordavia.electrodrumpad.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class IntegralInfo implements Parcelable {
    private int id;
    private String type;
    private int payments;
    private String occurrence_time;
    private String deadline;
    private String expand;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int, string, int, string,
     * string, string. Changing one side without the other shifts every later value.
     */
    protected IntegralInfo(Parcel in) {
        id = in.readInt();
        type = in.readString();
        payments = in.readInt();
        occurrence_time = in.readString();
        deadline = in.readString();
        expand = in.readString();
    }


    public String getDeadline() {
        return deadline;
    }

    public String getExpand() {
        return expand;
    }

    public int getId() {
        return id;
    }

    public String getOccurrence_time() {
        return occurrence_time;
    }

    public int getPayments() {
        return payments;
    }

    public String getType() {
        return type;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOccurrence_time(String occurrence_time) {
        this.occurrence_time = occurrence_time;
    }

    public void setPayments(int payments) {
        this.payments = payments;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeInt(payments);
        dest.writeString(occurrence_time);
        dest.writeString(deadline);
        dest.writeString(expand);
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it has to stay public,
     * static and named CREATOR.
     */
    public static final Creator<IntegralInfo> CREATOR = new Creator<IntegralInfo>() {
        @Override
        public IntegralInfo createFromParcel(Parcel in) {
            return new IntegralInfo(in);
        }

        @Override
        public IntegralInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, for reading arrays from a Parcel.
            return new IntegralInfo[size];
        }
    };

    public IntegralInfo(String type, int payments, String occurrence_time, String deadline, String expand) {
        this.type = type;
        this.payments = payments;
        this.occurrence_time = occurrence_time;
        this.deadline = deadline;
        this.expand = expand;
    }



}
