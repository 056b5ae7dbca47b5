/*
 * Tests the recap report's monthly and yearly pages for ward S2001 against the backend seed data.
 * page() builds the activity, waits until a fragment of the wanted type is attached, and then
 * waits until its first reply has shown either the no-data view or list rows. loaded() works on
 * both pages by choosing whichever vertical list the page has, and returns null while that list is
 * empty so it can serve as a wait condition.
 */
package com.excel.oupi.recapReport;

import static org.junit.Assert.assertEquals;
import static testing.Screens.text;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.storage.SessionPrefs;

import com.excel.oupi.parentapp.R;

import java.util.Calendar;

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
public class RecapReportTest {
    @Rule
    public Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();

    /** The recap screen's page of the given type, once its first reply is shown. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> View page(Class<T> type) {
        // The ward and assessment flag are stored before the activity is built, since the rows
        // asserted below come from the seed data for this ward.
        SessionPrefs.setWardId(context, "S2001");
        SessionPrefs.setIsAssessment(context, "1");
        RecapReportActivity recap = Robolectric.buildActivity(RecapReportActivity.class).setup().get();
        // Fragments can be attached after setup() returns, so the wait prevents the
        // findFirst().get() below from failing on an empty stream.
        Waiter.waitFor(() -> recap.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        View view = recap.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
        // The wait ends on either outcome, so an empty reply does not leave the test waiting on
        // rows that never come.
        Waiter.waitFor(() -> view.findViewById(R.id.nodata).getVisibility() == View.VISIBLE || loaded(view) != null);
        return view;
    }

    private static RecyclerView loaded(View page) {
        // A monthly page has the monthly list id, and otherwise the yearly id is used, so the same
        // helper checks both fragments.
        RecyclerView list = page.findViewById(page.findViewById(R.id.monthly_recap_vertical_recycler_view) != null
                ? R.id.monthly_recap_vertical_recycler_view : R.id.yearly_recap_vertical_recycler_view);
        return list.getChildCount() > 0 ? list : null;
    }

    @Test
    public void monthlyRowsWithSubjectBarsAndYearlyMonthBars() {
        View monthly = page(MonthlyRecapFragment.class);
        RecyclerView months = loaded(monthly);
        // The seed data yields three month rows, and the first row shown is October.
        assertEquals(3, months.getAdapter().getItemCount());
        View october = months.getChildAt(0);
        assertEquals("Oct", text(october, R.id.month_text_view));
        RecyclerView subjects = october.findViewById(R.id.monthly_recap_horizontal_recycler_view);
        // Each month row fills its own horizontal subject list, so it needs a separate wait after
        // the vertical list has rows.
        Waiter.waitFor(() -> subjects.getChildCount() > 0);
        assertEquals(2, subjects.getAdapter().getItemCount());
        assertEquals("Mathematics", text(subjects.getChildAt(0), R.id.subject_performance_chapter_name));
        assertEquals("82%", text(subjects.getChildAt(0), R.id.wardPerformancePercentage));

        // page() builds a second recap activity here, and this time waits for the yearly fragment
        // and its bars.
        RecyclerView bars = loaded(page(YearlyRecapFragment.class));
        assertEquals(3, bars.getAdapter().getItemCount());
        assertEquals("81%", text(bars.getChildAt(0), R.id.wardPerformancePercentage));
    }

    @Test
    public void datesAreCheckedAndAnEmptyRangeShowsTheEmptyText() {
        View monthly = page(MonthlyRecapFragment.class);
        Calendar today = Calendar.getInstance();
        // Month 8 is September because months count from 0. The test expects this end date to fall
        // before the screen's start date and so to be refused with the end-before-start alert.
        DatePicks.pick(monthly.findViewById(R.id.monthly_recap_end_date), 2026, 8, 1);
        assertEquals(context.getString(R.string.enddate_lesser_than_startdate), DatePicks.dialogMessage());
        // Moving the start to today leaves a range for which the server has no rows, so the
        // no-data view appears.
        DatePicks.pick(monthly.findViewById(R.id.monthly_recap_start_date),
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        Waiter.waitFor(() -> monthly.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
    }
}
