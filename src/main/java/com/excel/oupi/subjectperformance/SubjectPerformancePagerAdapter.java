/*
 * Serves one SubjectPerformanceFragment per ActivityEntry in subjects, in list order. getItem
 * builds a new fragment for the entry at its position, and the page count is the list size, so
 * subjects must not be null.
 */
package com.excel.oupi.subjectperformance;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.excel.oupi.common.ActivityEntry;

import java.util.ArrayList;

public class SubjectPerformancePagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<ActivityEntry> subjects;

    public SubjectPerformancePagerAdapter(FragmentManager fm, int tabCount, ArrayList<ActivityEntry> subjects) {
        super(fm);
        this.subjects = subjects;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment subjectPerformanceFragment = new SubjectPerformanceFragment(subjects.get(position));
        return subjectPerformanceFragment;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }
}
