/*
 * Parcels a titled list of ActivityEntry items; a marker byte before the list lets a null items
 * field survive the round trip. The reading constructor, reached through CREATOR, follows
 * writeToParcel's order of title, subtitle, marker and list.
 */
package com.excel.oupi.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ParcelableGroup implements Parcelable {
    public String title;
    public String subtitle;
    public ArrayList<ActivityEntry> items;

    public ParcelableGroup() {
    }

    protected ParcelableGroup(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        // 0x01 means a list follows; any other byte leaves items null, so an empty list and a
        // missing one stay distinct.
        if (in.readByte() == 0x01) {
            items = new ArrayList<ActivityEntry>();
            // readList needs ActivityEntry's class loader to recreate the entries that writeList
            // stored.
            in.readList(items, ActivityEntry.class.getClassLoader());
        } else {
            items = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        if (items == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(items);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ParcelableGroup> CREATOR = new Parcelable.Creator<ParcelableGroup>() {
        @Override
        public ParcelableGroup createFromParcel(Parcel in) {
            return new ParcelableGroup(in);
        }

        @Override
        public ParcelableGroup[] newArray(int size) {
            return new ParcelableGroup[size];
        }
    };
}
