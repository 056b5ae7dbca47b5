/*
 * Checks the overall-performance screen for a ward: the ward and class totals, and a horizontal
 * list holding one ward/class bar pair per subject. Each test stores the ward id and an assessment
 * flag in the session before building the activity. The tests also cover a refused request and a
 * reply whose overall part is empty, checking in each case that the progress dialog is closed. The
 * bars are additionally checked after the list has scrolled and reused its columns.
 */
package com.excel.oupi.overallperformance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.text;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.storage.SessionPrefs;

import com.excel.oupi.parentapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testing.Backend;
import testing.DatePicks;
import testing.Screens;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class OverallPerformanceTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The application context, shared by the session helpers and by the broadcast sent directly in
     * the last test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private OverallPerformanceActivityNew open(String wardId) {
        SessionPrefs.setWardId(context, wardId);
        // The assessment flag is set to "1" on every open, alongside the ward id.
        SessionPrefs.setIsAssessment(context, "1");
        return Robolectric.buildActivity(OverallPerformanceActivityNew.class).setup().get();
    }

    @Test
    public void wardAndClassOverallWithABarPairPerSubject() {
        OverallPerformanceActivityNew page = open("S2001");
        RecyclerView bars = page.findViewById(R.id.overall_performance_horizontal_recycler_view);
        // The first attached column shows that the reply has been bound to the list.
        Waiter.waitFor(() -> bars.getChildCount() > 0);
        assertEquals("78.38%", text(page, R.id.kid_overall_performance_count));
        assertEquals("78.35%", text(page, R.id.overall_class_performance_count));
        // The seeded class has four subjects. Column 0 shows the ward percentage against the class
        // percentage for Mathematics.
        assertEquals(4, bars.getAdapter().getItemCount());
        View maths = bars.getChildAt(0);
        assertEquals("Mathematics", text(maths, R.id.subject_performance_chapter_name));
        assertEquals("78.5%", text(maths, R.id.wardPerformancePercentage));
        assertEquals("79.25%", text(maths, R.id.classPerformancePercentage));
        assertTrue(DatePicks.progressClosed());
    }

    @Test
    public void columnsReusedWhileScrollingKeepTheirOwnBars() {
        JsonArray subjects = backend.server.table("subjects");
        for (int i = 5; i <= 8; i++) { // four more columns (0%), so that scrolling reuses columns
            // Each extra subject is a deep copy of the fourth one, given ids 1005 to 1008 and
            // appended to the first class's subject ids, so the class lists eight columns.
            JsonObject extra = subjects.get(3).getAsJsonObject().deepCopy();
            extra.addProperty("subjectId", "10" + i);
            subjects.add(extra);
            backend.server.table("classes").get(0).getAsJsonObject().getAsJsonArray("subjectIds").add("10" + i);
        }
        RecyclerView bars = open("S2001").findViewById(R.id.overall_performance_horizontal_recycler_view);
        Waiter.waitFor(() -> bars.getChildCount() > 0);
        // Scrolling 1000 px right sends early columns off screen, so their views are rebound to
        // later subjects.
        bars.scrollBy(1000, 0);
        bars.requestLayout(); // the next layout pass, whatever asks for it
        // Runs up to 50 queued main-looper tasks one at a time, so the requested layout and any
        // work it posts finish before the checks.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(bars.isLayoutRequested());
        // The third attached column after the scroll must show a class bar of zero height. That
        // holds only if rebinding resets the bar instead of keeping the height from the subject
        // the view showed before.
        assertEquals(0, bars.getChildAt(2).findViewById(R.id.class_performance_view).getHeight());
    }

    @Test
    public void refusedReplyClosesTheProgress() {
        // The backend refuses this ward, and the progress dialog must still close.
        open("S9999");
        Waiter.waitFor(DatePicks::progressClosed);
    }

    @Test
    public void replyWithoutOverallClosesTheProgressWithAMessage() {
        synchronized (backend.server) { // the backend's own reply waits
            open("S2001");
            // The latest dialog at this point is the progress shown while the request is pending.
            Dialog wait = ShadowDialog.getLatestDialog();
            // The broadcast's action is the activity's class name. It carries a
            // GetOverallPerformance reply whose overAllResponse array is empty.
            context.sendBroadcast(new Intent(OverallPerformanceActivityNew.class.getName())
                    .putExtra("parcelType", "GetOverallPerformance")
                    .putExtra("GetOverallPerformance", "{\"statusCode\":\"S001\",\"overAllResponse\":[]}"));
            // Idling the main looper delivers the broadcast before the assertions run.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(wait.isShowing());
            assertEquals(context.getString(R.string.service_error), Screens.dialogMessage());
        }
    }
}
