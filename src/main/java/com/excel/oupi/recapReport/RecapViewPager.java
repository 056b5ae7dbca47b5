/*
 * A ViewPager subclass that adds no behaviour. Its two constructors allow creation from code and
 * from XML layouts.
 */
package com.excel.oupi.recapReport;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class RecapViewPager extends ViewPager {

    public RecapViewPager(Context context) {
        super(context);
    }

    public RecapViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
