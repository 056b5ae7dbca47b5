/*
 * Tests the ward dashboard as it is reached from the ward selection screen: its header, subject
 * chips, tabs, the screens it starts, and the cases that hide the PAL row or close the dashboard.
 * openWard signs in, waits for the ward list with no showing progress dialog, taps the row at the
 * given position and builds the dashboard from the intent that tap recorded, so the dashboard gets
 * exactly the extras the ward screen sends. started takes the next recorded intent off
 * Robolectric's queue, so each click is checked right after it.
 */
package com.excel.oupi.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.text;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.storage.AppUtils;

import com.excel.oupi.activities.ActivityListPage;
import com.excel.oupi.activities.PALActivity;
import com.excel.oupi.notification.NotificationActivity;
import com.excel.oupi.parentapp.R;
import com.excel.oupi.recapReport.RecapReportActivity;
import com.excel.oupi.usageReport.UsageReportActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import testing.Backend;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    @Rule
    public Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Picks a ward on the ward selection screen and opens the dashboard it starts. */
    private DashboardActivity openWard(int position) {
        Backend.signInParent(context);
        ActivityWardSelection wards = Robolectric.buildActivity(ActivityWardSelection.class).setup().get();
        RecyclerView list = wards.findViewById(R.id.wardRecyclerView);
        // The wait ends only once an adapter is attached and the latest dialog is not a showing
        // ProgressDialog, so the row tapped below exists and no load is still pending.
        Waiter.waitFor(() -> list.getAdapter() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be a row that is on screen.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardViewLayout).performClick();
        return Robolectric.buildActivity(DashboardActivity.class, shadowOf(wards).getNextStartedActivity()).setup().get();
    }

    private static String started(DashboardActivity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void wardDashboardShowsTheWardItsSubjectsTabsAndToolbar() {
        DashboardActivity screen = openWard(0);
        assertEquals("Anaya Kumar", text(screen, R.id.dashboard_kid_name_textview));
        RecyclerView chips = screen.findViewById(R.id.dashboard_horizontal_recycler_view);
        // The chips and the notification count load separately, and both must be present before
        // any count is asserted.
        Waiter.waitFor(() -> chips.findViewHolderForAdapterPosition(0) != null && text(screen, R.id.notification_count_text).length() > 0);
        assertEquals(4, chips.getAdapter().getItemCount());
        View chip = chips.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mathematics", text(chip, R.id.dashboard_subject_textview));
        assertEquals("1", text(screen, R.id.notification_count_text));
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.dashboard_tab_layout)).getTabCount());

        // Each click is checked before the next one, because started and getNextStartedActivity
        // remove the intent they return.
        screen.findViewById(R.id.reports_recap_layout).performClick();
        assertEquals(RecapReportActivity.class.getName(), started(screen));
        screen.findViewById(R.id.dashboard_activity_day_layout).performClick();
        Intent day = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityListPage.class.getName(), day.getComponent().getClassName());
        // The default 0 differs from the expected 1, so a missing SELECTED_ACTIVITY extra fails
        // this check.
        assertEquals(1, day.getIntExtra("SELECTED_ACTIVITY", 0));
        screen.findViewById(R.id.toolbar_notification_icon).performClick();
        assertEquals(NotificationActivity.class.getName(), started(screen));
        screen.findViewById(R.id.toolbar_usage_report_icon).performClick();
        assertEquals(UsageReportActivity.class.getName(), started(screen));
        screen.findViewById(R.id.palNavigate).performClick();
        Intent pal = shadowOf(screen).getNextStartedActivity();
        assertEquals(PALActivity.class.getName(), pal.getComponent().getClassName());
        assertEquals("anaya.kumar", pal.getStringExtra(AppUtils.userNameKey));
    }

    @Test
    public void palRowIsHiddenOutsideClassesSixToEight() {
        DashboardActivity screen = openWard(1);
        assertEquals("Arjun Kumar", text(screen, R.id.dashboard_kid_name_textview));
        // The second ward's class lies outside six to eight, so the PAL row is GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.palNavigate).getVisibility());
    }

    @Test
    public void missingExtrasCloseTheDashboardAndAMissingClassHidesThePalRow() {
        // Built with no extras, the dashboard finishes itself, and create alone is enough for
        // that.
        assertTrue(Robolectric.buildActivity(DashboardActivity.class).create().get().isFinishing());
        ArrayList<StudentDashboardData> wards = new ArrayList<>();
        // A ward object with no fields set has no class. Running only create must still hide the
        // PAL row rather than fail on the missing value.
        wards.add(new StudentDashboardData());
        Intent intent = new Intent(context, DashboardActivity.class).putParcelableArrayListExtra(AppUtils.wardObjectKey, wards);
        DashboardActivity screen = Robolectric.buildActivity(DashboardActivity.class, intent).create().get();
        assertEquals(View.GONE, screen.findViewById(R.id.palNavigate).getVisibility());
    }
}
