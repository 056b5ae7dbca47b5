package com.excel.oupi.overallperformance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.Screens.text;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.storage.SessionPrefs;

import com.excel.oupi.parentapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Backend;
import testing.DatePicks;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class OverallPerformanceTest {
    @Rule
    public Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();

    private OverallPerformanceActivityNew open(String wardId) {
        SessionPrefs.setWardId(context, wardId);
        SessionPrefs.setIsAssessment(context, "1");
        return Robolectric.buildActivity(OverallPerformanceActivityNew.class).setup().get();
    }

    @Test
    public void wardAndClassOverallWithABarPairPerSubject() {
        OverallPerformanceActivityNew page = open("S2001");
        RecyclerView bars = page.findViewById(R.id.overall_performance_horizontal_recycler_view);
        Waiter.waitFor(() -> bars.getChildCount() > 0);
        assertEquals("78.38%", text(page, R.id.kid_overall_performance_count));
        assertEquals("78.35%", text(page, R.id.overall_class_performance_count));
        assertEquals(4, bars.getAdapter().getItemCount());
        View maths = bars.getChildAt(0);
        assertEquals("Mathematics", text(maths, R.id.subject_performance_chapter_name));
        assertEquals("78.5%", text(maths, R.id.wardPerformancePercentage));
        assertEquals("79.25%", text(maths, R.id.classPerformancePercentage));
        assertTrue(DatePicks.progressClosed());
    }

    @Test
    public void refusedReplyClosesTheProgress() {
        open("S9999");
        Waiter.waitFor(DatePicks::progressClosed);
    }
}
