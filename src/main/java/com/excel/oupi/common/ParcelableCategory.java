/*
 * Carries a titled list of ActivityEntry items across Android parcels: writeToParcel writes title,
 * subtitle and items in that order, and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order.
 */
package com.excel.oupi.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ParcelableCategory implements Parcelable {
    public String title;
    public String subtitle;
    public ArrayList<ActivityEntry> items;
    public String studentPerformance;
    public String classPerformance;

    public ParcelableCategory() {
    }


    protected ParcelableCategory(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        // createTypedArrayList rebuilds each entry through ActivityEntry.CREATOR, matching
        // writeTypedList on the writing side.
        items = in.createTypedArrayList(ActivityEntry.CREATOR);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeTypedList(items);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ParcelableCategory> CREATOR = new Parcelable.Creator<ParcelableCategory>() {
        @Override
        public ParcelableCategory createFromParcel(Parcel in) {
            return new ParcelableCategory(in);
        }

        @Override
        public ParcelableCategory[] newArray(int size) {
            return new ParcelableCategory[size];
        }
    };
}
