/*
 * Groups the VIP data from one response into a list of VipPrice offers and a list of Privileges
 * entries. The outer class is Serializable, which works only because both element types are
 * Serializable as well. Privileges is also Parcelable, so single entries can go into an Android
 * Parcel. Writing and reading a Parcel follow one fixed field order, id, slogan, title,
 * privilege_icon, count, which writeToParcel and the private Parcel constructor must both keep.
 */
package com.lordavia.electrodrumpad.entity.http;

import android.os.Parcel;
import android.os.Parcelable;

import com.lordavia.electrodrumpad.entity.VipPrice;

import java.io.Serializable;
import java.util.List;

public class VipProducts implements Serializable {
    private List<VipPrice> vip_products;
    private List<Privileges> vip_privileges;

    public List<Privileges> getVip_privileges() {
        return vip_privileges;
    }

    public List<VipPrice> getVip_products() {
        return vip_products;
    }

    public void setVip_privileges(List<Privileges> vip_privileges) {
        this.vip_privileges = vip_privileges;
    }

    public void setVip_products(List<VipPrice> vip_products) {
        this.vip_products = vip_products;
    }

    public static class Privileges implements Parcelable,Serializable {
        private String id;
        private String slogan;
        private String title;
        private String privilege_icon;
        private int count;
        public Privileges() {

        }

        public int getCount() {
            return count;
        }

        public String getId() {
            return id;
        }

        public String getPrivilege_icon() {
            return privilege_icon;
        }

        public String getSlogan() {
            return slogan;
        }

        public String getTitle() {
            return title;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPrivilege_icon(String privilege_icon) {
            this.privilege_icon = privilege_icon;
        }

        public void setSlogan(String slogan) {
            this.slogan = slogan;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Returns 0 because no field is a file descriptor, which is the only special content this
         * value reports.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes four strings and then one int. Any field added or reordered here must change the
         * Parcel constructor the same way; otherwise values land in the wrong fields or reading
         * runs past the written data.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.slogan);
            dest.writeString(this.title);
            dest.writeString(this.privilege_icon);
            dest.writeInt(this.count);
        }

        /**
         * Private, so instances are built from a Parcel only through CREATOR, reading in exactly
         * the order writeToParcel wrote.
         */
        private Privileges(Parcel in) {
            this.id = in.readString();
            this.slogan = in.readString();
            this.title = in.readString();
            this.privilege_icon = in.readString();
            this.count = in.readInt();
        }

        /**
         * Android looks up this public static CREATOR field by name to unparcel Privileges.
         * newArray returns an array of the requested size filled with nulls.
         */
        public static final Parcelable.Creator<Privileges> CREATOR = new Parcelable.Creator<Privileges>() {
            @Override
            public Privileges createFromParcel(Parcel source) {
                return new Privileges(source);
            }

            @Override
            public Privileges[] newArray(int size) {
                return new Privileges[size];
            }
        };
    }
}
