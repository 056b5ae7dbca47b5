/*
 * Exercises the ward selection screen against the Backend rule's local server: the ward list,
 * opening a ward's dashboard, pull-to-refresh, the assessment toggle, offline and refused replies,
 * and the drawer links. Every test starts signed in through signedIn, and open builds a fresh
 * screen with setup. Loads finish asynchronously, so tests wait with Waiter for an adapter to
 * appear and for busy to report no showing progress dialog before asserting. Some tests edit the
 * server's tables or the session prefs between loads to steer the next reply.
 */
package com.excel.oupi.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.text;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.storage.AppUtils;
import app.storage.SessionPrefs;

import com.excel.oupi.more.MoreActivity;
import com.excel.oupi.parentapp.R;
import com.excel.oupi.profile.ProfileActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import testing.Backend;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class ActivityWardSelectionTest {
    @Rule
    public Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        Backend.signInParent(context);
    }

    private ActivityWardSelection open() {
        return Robolectric.buildActivity(ActivityWardSelection.class).setup().get();
    }

    private static RecyclerView list(ActivityWardSelection screen) {
        return screen.findViewById(R.id.wardRecyclerView);
    }

    private static boolean busy() {
        // ShadowAlertDialog gives only the most recent dialog, so busy is true only while that
        // latest one is a showing ProgressDialog. An alert shown after a progress dialog would
        // hide it from this check.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest instanceof ProgressDialog && latest.isShowing();
    }

    @Test
    public void wardsOfTheParentAreListedAndATapOpensTheWardsDashboard() {
        ActivityWardSelection screen = open();
        // The notification count comes in a separate reply, so the wait also requires its text to
        // be non-empty before anything is asserted.
        Waiter.waitFor(() -> list(screen).getAdapter() != null && !busy() && text(screen, R.id.notification_count_text).length() > 0);
        assertEquals(2, list(screen).getAdapter().getItemCount());
        View row = list(screen).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Anaya Kumar", text(row, R.id.wardNameView));
        assertEquals("A VII", text(row, R.id.wardClassTextView));
        assertEquals("Admission No : GV-2019-0412", text(row, R.id.admissionNumberTextView));
        assertEquals("2", text(screen, R.id.notification_count_text));
        // The push token upload is checked on the server's pushTokens table. The test waits until
        // the snapshot's text holds the parent's user id.
        Waiter.waitFor(() -> backend.server.snapshot("pushTokens").toString().contains("\"userId\":\"P1001\""));

        // The tap passes the row position, the ward's class without its section letter and the
        // ward's user name as extras. It also stores the ward id in SessionPrefs.
        row.findViewById(R.id.cardViewLayout).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra(AppUtils.positionKey, -1));
        assertEquals("VII", next.getStringExtra(AppUtils.classNameKey));
        assertEquals("anaya.kumar", next.getStringExtra(AppUtils.userNameKey));
        assertEquals("S2001", SessionPrefs.getWardId(context));
    }

    @Test
    public void pullToRefreshReloadsAndNoWardsShowsTheEmptyText() {
        ActivityWardSelection screen = open();
        Waiter.waitFor(() -> list(screen).getAdapter() != null && !busy());
        // Index 1 is removed before index 0 so that both removals stay in range. Removing 0 first
        // would leave a one-row table with no index 1.
        backend.server.table("wards").remove(1);
        backend.server.table("wards").remove(0);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.mSwipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        Waiter.waitFor(() -> screen.findViewById(R.id.textNoItem).getVisibility() == View.VISIBLE);
        // With no wards, the list and the switch row are both GONE, and the empty text takes their
        // place.
        assertEquals(View.GONE, list(screen).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.switch_layout).getVisibility());
    }

    @Test
    public void assessmentToggleReloadsTheAssessmentSummary() {
        ActivityWardSelection screen = open();
        Waiter.waitFor(() -> list(screen).getAdapter() != null && !busy());
        RecyclerView.Adapter<?> overview = list(screen).getAdapter();
        // The toggle writes 1 to the assessment flag at once, before the reload. The wait then
        // compares adapters to see the assessment list replace the overview.
        screen.findViewById(R.id.assessment_text).performClick();
        assertEquals("1", SessionPrefs.getIsAssessment(context));
        Waiter.waitFor(() -> list(screen).getAdapter() != overview && !busy());
        assertEquals(2, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void offlineShowsTheNetworkError() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        // The dialog is checked right after open with no wait, so the screen must raise the
        // connectivity message during setup.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.check_your_internet), shadowOf(latest).getMessage().toString());
    }

    @Test
    public void drawerOpensProfileAndMoreAndHidesChangePasswordForATokenSignIn() {
        ActivityWardSelection screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.change_password_layout).getVisibility());
        screen.findViewById(R.id.user_profile_layout).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.more_layout).performClick();
        assertEquals(MoreActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // With the empty key set to 1, a newly built screen hides change password. A new screen is
        // opened so the flag is read fresh.
        SessionPrefs.setEmptyKey(context, "1");
        assertEquals(View.GONE, open().findViewById(R.id.change_password_layout).getVisibility());
    }

    @Test
    public void refusedSummaryClosesTheProgressAndTheRefreshIndicator() {
        // P9999 is a user id the backend refuses. The refresh indicator is turned on by hand so
        // the test can see the refused reply turn it off.
        SessionPrefs.setUserId(context, "P9999");
        ActivityWardSelection screen = open();
        Waiter.waitFor(() -> !busy());
        SwipeRefreshLayout swipe = screen.findViewById(R.id.mSwipeRefreshLayout);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        Waiter.waitFor(() -> !swipe.isRefreshing());
    }
}
