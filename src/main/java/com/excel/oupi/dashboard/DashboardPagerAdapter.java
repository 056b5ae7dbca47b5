package com.excel.oupi.dashboard;

import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.r;

/**
 * Two dashboard pages: position 0 is reports and 1 is activity. Any other position gives null, so
 * pageCount must not exceed 2.
 */
public class DashboardPagerAdapter extends r {

    int pageCount;
    public DashboardPagerAdapter(m fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public h c(int position) {
        switch (position){
            case 0:
                return new ReportsTabFragment();
            case 1:
                return new ActivityTabFragment();
            default:
                return null;
        }
    }

    @Override
    public int a() {
        return pageCount;
    }
}
