/*
 * A Parcelable record of one theme within a subject, holding ids, name, order, averages and colour
 * as strings, and nested in ActivityEntry's themes list. The Parcel constructor and writeToParcel
 * handle the eight fields in one shared order.
 */
package com.excel.oupi.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ThemeItem implements Parcelable {
    public String themeId;
    public String themeName;
    public String themeOrderId;
    public String planClassId;
    public String subjectId;
    public String studentAverage;
    public String classAverage;
    public String color;

    public ThemeItem() {
    }

    /**
     * The order must match writeToParcel field for field. A mismatch shifts values into the wrong
     * fields without any error.
     */
    protected ThemeItem(Parcel in) {
        themeId = in.readString();
        themeName = in.readString();
        themeOrderId = in.readString();
        planClassId = in.readString();
        subjectId = in.readString();
        studentAverage = in.readString();
        classAverage = in.readString();
        color = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(themeId);
        dest.writeString(themeName);
        dest.writeString(themeOrderId);
        dest.writeString(planClassId);
        dest.writeString(subjectId);
        dest.writeString(studentAverage);
        dest.writeString(classAverage);
        dest.writeString(color);
    }

    /**
     * ActivityEntry's createTypedArrayList uses this to read each theme.
     */
    public static final Parcelable.Creator<ThemeItem> CREATOR = new Parcelable.Creator<ThemeItem>() {
        @Override
        public ThemeItem createFromParcel(Parcel in) {
            return new ThemeItem(in);
        }

        @Override
        public ThemeItem[] newArray(int size) {
            return new ThemeItem[size];
        }
    };
}
