/*
 * Checks two shared widgets on their own: the validator's matching rule, and that the percent
 * circle measures to a positive height when only its width is fixed.
 */
package com.excel.oupi.common;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {
    @Test
    public void matchingValuesAreValid() {
        InputValidator validator = new InputValidator();
        assertEquals(InputValidator.ValidationResult.VALID, validator.validateMatching("Parent@123", "Parent@123"));
        assertEquals(InputValidator.ValidationResult.INVALID, validator.validateMatching("Parent@123", "Parent@124"));
    }

    @Test
    public void percentCircleWithAFixedWidthAndWrappedHeightIsMeasured() {
        CirclePercentView view = new CirclePercentView(RuntimeEnvironment.getApplication());
        // An UNSPECIFIED height spec of 0 leaves the height entirely to the view, so any positive
        // result must come from the view's own measuring, not from the spec.
        view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(true, view.getMeasuredHeight() > 0);
    }
}
