/*
 * Tests the subject performance screen for ward S2001: one tab per subject, the ward's and class's
 * percentages, the theme bars of the current tab, reloading when a group is picked, date checks,
 * recreation and a refused reply. open() keeps its controller in screen so a test can recreate the
 * same activity. loaded() waits until tabs exist and the progress dialog has closed. group() picks
 * from the toolbar's drop-down dialog, and bars() reads the list on the pager's current page.
 */
package com.excel.oupi.subjectperformance;

import static org.junit.Assert.assertEquals;
import static testing.Screens.text;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import app.storage.SessionPrefs;

import com.excel.oupi.parentapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testing.Backend;
import testing.DatePicks;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class SubjectPerformanceTest {
    @Rule
    public Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so that pagesComeBackAfterRecreation can recreate the activity it
     * built.
     */
    private ActivityController<SubjectPerformanceActivity> screen;

    private SubjectPerformanceActivity open() {
        SessionPrefs.setWardId(context, "S2001");
        SessionPrefs.setIsAssessment(context, "1");
        screen = Robolectric.buildActivity(SubjectPerformanceActivity.class).setup();
        return loaded(screen.get());
    }

    private static SubjectPerformanceActivity loaded(SubjectPerformanceActivity page) {
        TabLayout tabs = page.findViewById(R.id.subject_performance_tab_layout);
        // Tabs can appear while a request is still running, so the wait also requires the progress
        // dialog to be closed before the screen's values are read.
        Waiter.waitFor(() -> tabs.getTabCount() > 0 && DatePicks.progressClosed());
        return page;
    }

    /** Picks the group at position in the toolbar's group list. */
    private static void group(SubjectPerformanceActivity page, int position) {
        page.findViewById(R.id.toolbar_notification_icon).performClick();
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.drop_down_list_view);
        // No item view is passed, and the position doubles as the item id.
        groups.performItemClick(null, position, position);
    }

    /** The theme bars of the pager's current page. */
    private static RecyclerView bars(SubjectPerformanceActivity page) {
        android.support.v4.view.ViewPager pager = page.findViewById(R.id.subject_performance_tab_layout_pager);
        // The adapter is asked for the fragment at the current position so that its inflated view
        // can be searched for the bars list.
        Fragment current = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        RecyclerView bars = current.getView().findViewById(R.id.dashboard_recyclerview);
        Waiter.waitFor(() -> bars.getChildCount() > 0);
        return bars;
    }

    @Test
    public void tabPerSubjectWithThemeBarsAndGroupChoiceReloads() {
        SubjectPerformanceActivity page = open();
        TabLayout tabs = page.findViewById(R.id.subject_performance_tab_layout);
        // Four subjects give four tabs. The headline numbers below are the ward's percentage
        // (78.5%) and the class percentage (79.25%).
        assertEquals(4, tabs.getTabCount());
        assertEquals("Mathematics", tabs.getTabAt(0).getText().toString());
        assertEquals("78.5%", text(page, R.id.kid_subject_performance_count));
        assertEquals("79.25%", text(page, R.id.class_subject_performance_count));
        View integers = bars(page).getChildAt(0);
        assertEquals("Integers", text(integers, R.id.subject_performance_chapter_name));
        assertEquals("82%", text(integers, R.id.wardPerformancePercentage));

        group(page, 1); // All Subjects, Science Club, Language Circle
        // The picked group covers only Science, so the reload is done once a single tab remains
        // and the progress dialog has closed.
        Waiter.waitFor(() -> tabs.getTabCount() == 1 && DatePicks.progressClosed());
        assertEquals("Science", tabs.getTabAt(0).getText().toString());
        assertEquals("Nutrition in Plants", text(bars(page).getChildAt(0), R.id.subject_performance_chapter_name));
    }

    @Test
    public void datesAreChecked() {
        SubjectPerformanceActivity page = open();
        View start = page.findViewById(R.id.left_hand_date), end = page.findViewById(R.id.right_hand_date);
        // Month 11 is December. The first end date, 1 December 2026, falls before the 10 December
        // start and gives message 3. An end of 1 January 2027 then gives message 2. After the
        // start moves to 1 January 2027, an end of 2 January gives message 1, and the start label
        // is reset to its prompt.
        DatePicks.pick(start, 2026, 11, 10);
        DatePicks.pick(end, 2026, 11, 1);
        assertEquals(context.getString(R.string.Enddate_validation_message3), DatePicks.dialogMessage());
        DatePicks.pick(end, 2027, 0, 1);
        assertEquals(context.getString(R.string.Enddate_validation_message2), DatePicks.dialogMessage());
        DatePicks.pick(start, 2027, 0, 1);
        DatePicks.pick(end, 2027, 0, 2);
        assertEquals(context.getString(R.string.Enddate_validation_message1), DatePicks.dialogMessage());
        assertEquals("Select Start Date", text(page, R.id.left_hand_date));
    }

    @Test
    public void classAverageReturnsAfterAGroupWithoutSubjects() {
        // The group is edited in the server table before open(), so the screen's first fetch of
        // groups already sees it without subjects.
        backend.server.table("userGroups").get(1).getAsJsonObject().remove("subjectIds");
        SubjectPerformanceActivity page = open();
        group(page, 2); // Language Circle, now without subjects
        Waiter.waitFor(() -> page.findViewById(R.id.nodata).getVisibility() == View.VISIBLE && DatePicks.progressClosed());
        // Going back to the first group must reload the tabs and bring back the class percentage
        // that the empty group left at no data.
        group(page, 0);
        loaded(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.class_subject_performance_count).getVisibility());
    }

    @Test
    public void pagesComeBackAfterRecreation() {
        open();
        // recreate() acts on the controller kept by open(), and loaded() waits again because the
        // recreated screen fetches anew before its bars refill.
        SubjectPerformanceActivity page = loaded(screen.recreate().get());
        assertEquals("Integers", text(bars(page).getChildAt(0), R.id.subject_performance_chapter_name));
    }

    @Test
    public void refusedReplyClosesTheProgress() {
        // The server refuses this ward id; the test passes only if the progress dialog still
        // closes after that reply.
        SessionPrefs.setWardId(context, "S9999");
        SessionPrefs.setIsAssessment(context, "1");
        Robolectric.buildActivity(SubjectPerformanceActivity.class).setup();
        Waiter.waitFor(DatePicks::progressClosed);
    }
}
