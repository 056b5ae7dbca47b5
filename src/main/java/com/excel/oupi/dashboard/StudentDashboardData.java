/*
 * Parcelable carrier for one student's dashboard data, passed to DashboardActivity as an element
 * of a list extra. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, nine strings followed by the typed subject list. If the orders differ, values land in the
 * wrong fields.
 */
package com.excel.oupi.dashboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.excel.oupi.common.ActivityEntry;

import java.util.ArrayList;

public class StudentDashboardData implements Parcelable {
    public String userId, firstName, loginName, lastName, sectionName, logoPath, className;
    public String overallPerformance, admissionNumber;
    public ArrayList<ActivityEntry> subjects;

    /**
     * Android uses CREATOR to rebuild the objects, including the array form needed when they
     * travel as a list extra.
     */
    public static final Parcelable.Creator<StudentDashboardData> CREATOR
            = new Parcelable.Creator<StudentDashboardData>() {
        @Override
        public StudentDashboardData createFromParcel(Parcel in) {
            return new StudentDashboardData(in);
        }

        @Override
        public StudentDashboardData[] newArray(int size) {
            return new StudentDashboardData[size];
        }
    };

    public StudentDashboardData() {
    }

    protected StudentDashboardData(Parcel in) {
        userId = in.readString();
        firstName = in.readString();
        loginName = in.readString();
        lastName = in.readString();
        sectionName = in.readString();
        logoPath = in.readString();
        className = in.readString();
        overallPerformance = in.readString();
        admissionNumber = in.readString();
        // A null subjects list is written as a marker and read back as null rather than as an
        // empty list.
        subjects = in.createTypedArrayList(ActivityEntry.CREATOR);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(firstName);
        dest.writeString(loginName);
        dest.writeString(lastName);
        dest.writeString(sectionName);
        dest.writeString(logoPath);
        dest.writeString(className);
        dest.writeString(overallPerformance);
        dest.writeString(admissionNumber);
        dest.writeTypedList(subjects);
    }
}
