/*
 * Feeds the dashboard pager: position 0 builds a ReportsTabFragment and position 1 an
 * ActivityTabFragment. getCount returns the page count the caller passed, which DashboardActivity
 * sets to its tab count.
 */
package com.excel.oupi.dashboard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class DashboardPagerAdapter extends FragmentPagerAdapter {

    int pageCount;
    public DashboardPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return new ReportsTabFragment();
            case 1:
                return new ActivityTabFragment();
            // Positions past 1 get null, so only a count of 2 or less gives every page a fragment.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
