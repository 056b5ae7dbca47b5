/*
 * Tests the usage report for ward S2001: picking a start date loads a total and one row per
 * device, and invalid picks on the start and end pickers raise alerts. open() waits for the first
 * progress dialog to close, so the dialogs the tests read afterwards come from their own picks.
 */
package com.excel.oupi.usageReport;

import static org.junit.Assert.assertEquals;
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
public class UsageReportTest {
    @Rule
    public Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();

    private UsageReportActivity open() {
        SessionPrefs.setWardId(context, "S2001");
        UsageReportActivity page = Robolectric.buildActivity(UsageReportActivity.class).setup().get();
        Waiter.waitFor(DatePicks::progressClosed);
        return page;
    }

    @Test
    public void pickedRangeShowsTotalAndARowPerDevice() {
        UsageReportActivity page = open();
        // Month 11 is December, so the start is 14 December 2026. Its reply gives a total of
        // 02:05:00 over two devices, of which the tablet has 01:35:00 and so the other device has
        // 00:30:00.
        DatePicks.pick(page.findViewById(R.id.notification_header_startDate), 2026, 11, 14);
        RecyclerView rows = page.findViewById(R.id.recyclerView_usageReport);
        Waiter.waitFor(() -> rows.getChildCount() > 0);
        assertEquals("02:05:00", text(page, R.id.total_usage));
        assertEquals(2, rows.getAdapter().getItemCount());
        View tablet = rows.getChildAt(0);
        assertEquals("Android Tablet", text(tablet, R.id.usage_report_device_name));
        assertEquals("01:35:00", text(tablet, R.id.usage_report_time_spent));
        assertEquals("2", text(tablet, R.id.usage_report_visits));
    }

    @Test
    public void datesAreChecked() {
        UsageReportActivity page = open();
        View start = page.findViewById(R.id.notification_header_startDate), end = page.findViewById(R.id.notification_header_endDate);
        // A start of 1 January 2027 on its own gives message 1, and the same day as the end then
        // gives message 2.
        DatePicks.pick(start, 2027, 0, 1);
        assertEquals(context.getString(R.string.Enddate_validation_message1), DatePicks.dialogMessage());
        DatePicks.pick(end, 2027, 0, 1);
        assertEquals(context.getString(R.string.Enddate_validation_message2), DatePicks.dialogMessage());
        // Next, 14 December is picked as the start and 13 December as the end, an end before the
        // start, which shows the end-before-start alert.
        DatePicks.pick(start, 2026, 11, 14);
        DatePicks.pick(end, 2026, 11, 13);
        assertEquals(context.getString(R.string.enddate_lesser_than_startdate), DatePicks.dialogMessage());
    }
}
