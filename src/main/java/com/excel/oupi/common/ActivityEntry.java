/*
 * A Parcelable record of one subject's activity summary, holding identifiers, the teacher, counts,
 * averages and colours, all as strings, plus its list of ThemeItem entries. This lets it be passed
 * between Android components. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order, because a Parcel carries no field names. CREATOR connects that
 * constructor to the framework.
 */
package com.excel.oupi.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ActivityEntry implements Parcelable {
    public String subjectId;
    public String subjectName;
    public String subjectTitle;
    public String subjectCode;
    public String subjectOrder;
    public String planClassId;
    public String teacherId;
    public String teacherName;
    /**
     * Counts, percentages and averages are kept as strings, so any arithmetic needs parsing first.
     */
    public String assetCount;
    public String count;
    public String completedCount;
    public String overdueCount;
    public String notStartedCount;
    public String lateSubmissionCount;
    public String percentage;
    public String studentAverage;
    public String classAverage;
    public String studentPercentage;
    public String classPercentage;
    public String colorCode;
    public String color;
    /**
     * Starts empty for the no-argument constructor. The Parcel constructor replaces it with
     * whatever list was read.
     */
    public ArrayList<ThemeItem> themes = new ArrayList<ThemeItem>();

    public ActivityEntry() {
    }

    /**
     * Reads values in the exact order writeToParcel writes them. A new field must go at the same
     * position in both, or every later field shifts. For example, reading color before colorCode
     * here alone would swap the two values.
     */
    protected ActivityEntry(Parcel in) {
        subjectId = in.readString();
        subjectName = in.readString();
        subjectTitle = in.readString();
        subjectCode = in.readString();
        subjectOrder = in.readString();
        planClassId = in.readString();
        teacherId = in.readString();
        teacherName = in.readString();
        assetCount = in.readString();
        count = in.readString();
        completedCount = in.readString();
        overdueCount = in.readString();
        notStartedCount = in.readString();
        lateSubmissionCount = in.readString();
        percentage = in.readString();
        studentAverage = in.readString();
        classAverage = in.readString();
        studentPercentage = in.readString();
        classPercentage = in.readString();
        colorCode = in.readString();
        color = in.readString();
        // Each element is built with ThemeItem.CREATOR. If the list was null when written, this
        // yields null rather than an empty list.
        themes = in.createTypedArrayList(ThemeItem.CREATOR);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subjectId);
        dest.writeString(subjectName);
        dest.writeString(subjectTitle);
        dest.writeString(subjectCode);
        dest.writeString(subjectOrder);
        dest.writeString(planClassId);
        dest.writeString(teacherId);
        dest.writeString(teacherName);
        dest.writeString(assetCount);
        dest.writeString(count);
        dest.writeString(completedCount);
        dest.writeString(overdueCount);
        dest.writeString(notStartedCount);
        dest.writeString(lateSubmissionCount);
        dest.writeString(percentage);
        dest.writeString(studentAverage);
        dest.writeString(classAverage);
        dest.writeString(studentPercentage);
        dest.writeString(classPercentage);
        dest.writeString(colorCode);
        dest.writeString(color);
        // Writes a count and then each ThemeItem, matching createTypedArrayList in the
        // constructor.
        dest.writeTypedList(themes);
    }

    /**
     * The framework calls this to rebuild single entries and arrays of entries.
     */
    public static final Parcelable.Creator<ActivityEntry> CREATOR = new Parcelable.Creator<ActivityEntry>() {
        @Override
        public ActivityEntry createFromParcel(Parcel in) {
            return new ActivityEntry(in);
        }

        @Override
        public ActivityEntry[] newArray(int size) {
            return new ActivityEntry[size];
        }
    };
}
