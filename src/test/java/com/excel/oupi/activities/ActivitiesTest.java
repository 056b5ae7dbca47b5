/*
 * Drives the activity list and activity details screens against the Backend rule's local server,
 * checking rows, navigation, date-range checks, status filtering, legends and error handling. Each
 * test sets the ward id and assessment flag in SessionPrefs before a page is built, and list
 * builds the list page with the chosen tab index. Replies arrive asynchronously, so loaded and
 * filter poll with Waiter until a new adapter with visible rows is attached. reply builds the
 * intent shape that handleIntent takes, which lets tests inject malformed responses without the
 * server.
 */
package com.excel.oupi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.text;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.storage.AppUtils;
import app.storage.SessionPrefs;

import com.excel.oupi.parentapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import testing.Backend;
import testing.DatePicks;
import testing.Screens;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    /**
     * This is a JUnit rule, so a fresh backend is set up for each test. Its server field is what
     * pickersStayUsableWhenTheListCannotLoad stops to force a failed load.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * This application context is shared by the SessionPrefs writes, the intents and the string
     * resource lookups in every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The prefs are written before buildActivity, so the page already sees them when setup runs
     * create, start and resume. The selected value travels as the SELECTED_ACTIVITY extra, and the
     * tests here pass 1, 2 or 3.
     */
    private ActivityListPage list(String wardId, String isAssessment, int selected) {
        SessionPrefs.setWardId(context, wardId);
        SessionPrefs.setIsAssessment(context, isAssessment);
        Intent intent = new Intent(context, ActivityListPage.class).putExtra("SELECTED_ACTIVITY", selected);
        return Robolectric.buildActivity(ActivityListPage.class, intent).setup().get();
    }

    /** Waits for the list to show rows of an adapter other than the one given. */
    private static RecyclerView loaded(android.app.Activity page, int id, RecyclerView.Adapter<?> old) {
        // The wait compares against old rather than only checking for children, which lets a
        // caller detect a reload. A list that already shows rows passes only after its adapter has
        // been replaced.
        RecyclerView view = page.findViewById(id);
        Waiter.waitFor(() -> view.getAdapter() != old && view.getChildCount() > 0);
        return view;
    }

    /**
     * Passing null as the old adapter means any attached adapter with at least one laid-out row
     * counts as loaded.
     */
    private static RecyclerView loaded(android.app.Activity page, int id) {
        return loaded(page, id, null);
    }

    /** Opens the filter panel and chooses the row at the position. */
    private static RecyclerView filter(ActivityDetailsListPage details, int position) {
        RecyclerView activities = details.findViewById(R.id.activities_detail_recyclerview);
        // The current adapter is captured before the click so the wait below can tell the filtered
        // list apart from the one already shown.
        RecyclerView.Adapter<?> old = activities.getAdapter();
        details.findViewById(R.id.filter_floating_action_button).performClick();
        // The panel's own list must load before a row can be clicked. The position counts from
        // zero among its laid-out children.
        loaded(details, R.id.filter_recyclerview).getChildAt(position).performClick();
        // The second condition ends the wait when a filter leaves no rows and the list is hidden.
        // Without it, the empty-result case would wait forever.
        Waiter.waitFor(() -> activities.getAdapter() != old && activities.getChildCount() > 0
                || activities.getVisibility() != View.VISIBLE);
        return activities;
    }

    /** A reply to the request, as the app's broadcaster hands it to the page. */
    private static Intent reply(String request, String body) {
        // The request name is used both as the parcelType value and as the key of the JSON body,
        // so reply("X", body) puts body under the extra X.
        return new Intent().putExtra("parcelType", request).putExtra(request, body);
    }

    @Test
    public void monthListOpensTheSubjectsActivities() {
        // Tab index 3, with the assessment flag set to 1, lists four subjects for this ward. The
        // first row's counts come from the backend's data.
        ActivityListPage page = list("S2001", "1", 3);
        RecyclerView rows = loaded(page, R.id.dashboard_recyclerview);
        assertEquals(4, rows.getAdapter().getItemCount());
        View maths = rows.getChildAt(0);
        assertEquals("Mathematics", text(maths, R.id.activity_subject_name));
        assertEquals("Lata Iyer", text(maths, R.id.activity_teacher_name));
        assertEquals("1", text(maths, R.id.activity_count));
        assertEquals("1", text(maths, R.id.activity_completed_count));
        assertEquals("0", text(maths, R.id.activity_over_due_count));
        maths.performClick();
        // The click does not open the page in Robolectric; it records the intent. The test then
        // builds that intent into a details page so the extras carry over unchanged.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityDetailsListPage.class.getName(), next.getComponent().getClassName());

        ActivityDetailsListPage details = Robolectric.buildActivity(ActivityDetailsListPage.class, next).setup().get();
        View quiz = loaded(details, R.id.activities_detail_recyclerview).getChildAt(0);
        assertEquals("Fractions and decimals quiz", text(quiz, R.id.activity_name));
        assertEquals("Fractions and Decimals", text(quiz, R.id.activity_detail_chapter_name));
        // The expected text shows both dates as day-month-year, with two spaces before End.
        assertEquals("Start: 07-12-2026  End: 07-12-2026", text(quiz, R.id.duration));
        assertEquals("15", text(quiz, R.id.activity_detail_obtained_marks));
        assertEquals("20", text(quiz, R.id.activity_detail_total_marks));
    }

    @Test
    public void refusedReplyShowsTheEmptyTextAndClosesTheProgress() {
        // S9999 is a ward the backend refuses. The page must both show the nodata view and dismiss
        // its progress dialog.
        ActivityListPage page = list("S9999", "0", 1);
        Waiter.waitFor(() -> page.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertTrue(DatePicks.progressClosed());
    }

    @Test
    public void pickedDatesAreCheckedAndReload() {
        ActivityListPage page = list("S2001", "0", 2);
        loaded(page, R.id.dashboard_recyclerview);
        // Each of these two picks is answered with a validation dialog instead of a reload. The
        // expected texts are read from string resources, so a change in wording does not break the
        // test.
        DatePicks.pick(page.findViewById(R.id.activity_start_date), 2027, 0, 1);
        assertEquals(context.getString(R.string.Enddate_validation_message3), DatePicks.dialogMessage());
        DatePicks.pick(page.findViewById(R.id.activity_end_date), 2026, 0, 1);
        assertEquals(context.getString(R.string.enddate_lesser_than_startdate), DatePicks.dialogMessage());
        // The adapter is saved before the valid pick so that loaded waits for its replacement
        // rather than the week's rows already on screen.
        RecyclerView.Adapter<?> week = ((RecyclerView) page.findViewById(R.id.dashboard_recyclerview)).getAdapter();
        // Months are zero-based here, so 9 becomes Oct in the start-date label checked below.
        DatePicks.pick(page.findViewById(R.id.activity_start_date), 2026, 9, 1);
        RecyclerView rows = loaded(page, R.id.dashboard_recyclerview, week);
        assertEquals("1 Oct 2026", ((TextView) page.findViewById(R.id.activity_start_date)).getText().toString());
        // The wider range brings two activities for the first subject, one of which was submitted
        // late.
        assertEquals("2", text(rows.getChildAt(0), R.id.activity_count));
        assertEquals("1", text(rows.getChildAt(0), R.id.activity_late_submission_count));
    }

    @Test
    public void filterKeepsTheChosenStatusAndLegendReplacesTheNames() {
        // The details page is built directly, so the assessment flag and every extra it reads are
        // set by hand rather than passed on from the list page.
        SessionPrefs.setIsAssessment(context, "0");
        Intent intent = new Intent(context, ActivityDetailsListPage.class)
                .putExtra(AppUtils.studentIdKey, "S2003").putExtra(AppUtils.subjectIdCapKey, "101")
                .putExtra(AppUtils.subjectNameCapKey, "Mathematics").putExtra(AppUtils.startDateKey, "2026-10-01")
                .putExtra(AppUtils.endDateKey, "2026-12-31");
        ActivityDetailsListPage details = Robolectric.buildActivity(ActivityDetailsListPage.class, intent).setup().get();
        RecyclerView activities = loaded(details, R.id.activities_detail_recyclerview);
        assertEquals(2, activities.getAdapter().getItemCount());
        // Filter row 2 leaves one activity, whose marks column shows the not-submitted text in
        // place of a total. The filter panel also closes after a choice.
        View overdue = filter(details, 2).getChildAt(0);
        assertEquals(1, activities.getAdapter().getItemCount());
        assertEquals("Fractions assignment", text(overdue, R.id.activity_name));
        assertEquals(context.getString(R.string.not_submitted_text), text(overdue, R.id.activity_detail_total_marks));
        assertEquals(View.GONE, details.findViewById(R.id.filter_layout).getVisibility());
        // Row 1 matches nothing for this ward, so the no-item text shows. Row 3 then brings both
        // activities back.
        filter(details, 1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.textViewNoItem).getVisibility());
        assertEquals(2, filter(details, 3).getAdapter().getItemCount());

        // Showing the legend makes the subject name INVISIBLE, which keeps its space in the
        // layout, unlike GONE.
        details.findViewById(R.id.show_legends_icon).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.legends_layout).getVisibility());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.activities_detail_subject_name).getVisibility());
    }

    @Test
    public void repliesLackingFieldsCloseTheProgressAndSaySo() {
        ActivityListPage page = list("S2001", "0", 3);
        // The reply is injected straight into handleIntent. Its success status code comes with an
        // empty object, and the page must close the progress and show the service error instead of
        // failing on the missing fields.
        page.handleIntent(reply("GetSubjectsDetailsAsset", "{\"statusCode\":\"S001\",\"response\":[{}]}"));
        assertTrue(DatePicks.progressClosed());
        assertEquals(context.getString(R.string.service_error), DatePicks.dialogMessage());
        // The page's own request still completes after the injected reply, so the list loads as
        // usual.
        loaded(page, R.id.dashboard_recyclerview);
        // Only the student id is passed, which is enough to build the details page before handing
        // it the injected reply.
        Intent intent = new Intent(context, ActivityDetailsListPage.class).putExtra(AppUtils.studentIdKey, "S2001");
        ActivityDetailsListPage details = Robolectric.buildActivity(ActivityDetailsListPage.class, intent).setup().get();
        details.handleIntent(reply("GetSubjectActivities", "{\"statusCode\":\"S001\",\"response\":[{}]}"));
        assertTrue(DatePicks.progressClosed());
        assertEquals(context.getString(R.string.service_error), DatePicks.dialogMessage());
    }

    @Test
    public void pickersStayUsableWhenTheListCannotLoad() {
        // With the server stopped, the load fails with a service error dialog. The date pickers
        // must stay enabled so another range can be tried.
        backend.server.stop();
        ActivityListPage failed = list("S2001", "0", 2);
        assertEquals(context.getString(R.string.service_error), Screens.awaitDialog());
        assertTrue(failed.findViewById(R.id.activity_start_date).isEnabled());
        // A null active network makes the page see no connection. Its end-date picker must still
        // be enabled.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(list("S2001", "0", 2).findViewById(R.id.activity_end_date).isEnabled());
    }

    @Test
    public void weekRunsFromSundayToSaturdayWhateverDayTheLocaleStartsItOn() throws Exception {
        // The Unicode extension fw-sat makes Saturday the first day of the week in the default
        // locale. The page must still show a Sunday-to-Saturday range.
        Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-sat"));
        ActivityListPage page = list("S2001", "0", 2);
        SimpleDateFormat shown = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        // The displayed end date minus the start date, divided by 864e5 milliseconds per day,
        // gives 6 for a seven-day week. Rounding absorbs a daylight-saving hour.
        long span = shown.parse(text(page, R.id.activity_end_date)).getTime() - shown.parse(text(page, R.id.activity_start_date)).getTime();
        assertEquals(6, Math.round(span / 864e5));
    }

    @Test
    public void backLeavesThePalPageWithoutWebHistory() {
        Intent intent = new Intent(context, PALActivity.class).putExtra(AppUtils.userNameKey, "anaya.kumar");
        PALActivity pal = Robolectric.buildActivity(PALActivity.class, intent).setup().get();
        // With no pages in the web view's history, back must finish the activity rather than step
        // back inside it.
        pal.onBackPressed();
        assertTrue(pal.isFinishing());
    }
}
