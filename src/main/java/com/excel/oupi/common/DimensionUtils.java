/*
 * Converts dp and sp values to whole pixels using the context's display metrics, rounding to the
 * nearest pixel.
 */
package com.excel.oupi.common;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {

    public static int dpToPx(int dp, Context context) {
        // For example, 10 dp at density 2.0 is 20.0, which rounds to 20.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int spToPx(int sp, Context context) {
        // Unlike dp, sp also applies the user's font scale.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }
}
