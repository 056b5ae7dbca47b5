/*
 * Supplies the recap pages for a ViewPager: page 0 is the monthly recap and page 1 the yearly one,
 * with the page count fixed by the caller.
 */
package com.excel.oupi.recapReport;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class RecapPagerAdapter extends FragmentPagerAdapter {

    int pageCount;

    public RecapPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MonthlyRecapFragment();
            case 1:
                return new YearlyRecapFragment();
            // Any position beyond 1 gets another monthly page.
            default:
                return new MonthlyRecapFragment();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
