/*
 * Exercises the notification screen against a test backend rule, for both the parent-wide list and
 * a single ward's list. Each test first stores the session ids, then builds the activity with an
 * "nType" extra. It waits until the total-count header shows the expected number. The helpers lay
 * out the list so that rows can be inspected, and they skip progress spinners so that only real
 * alerts are read. Read state and deletions are checked through the header counts and by reopening
 * the screen on the same backend.
 */
package com.excel.oupi.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import testing.Backend;
import testing.DatePicks;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    /**
     * A fresh backend rule for each test, so data changed by deleting or marking items read does
     * not carry over to the next test.
     */
    @Rule
    public Backend backend = new Backend();

    /** Opens the screen the way the ward list's bell ("nTypeParent") or the dashboard ("nTypeWard") does. */
    private NotificationActivity open(String nType, String wardId, String expectedTotal) {
        // The session ids are stored before the activity is built, so they are already in place
        // when the screen starts and sends its first request.
        SessionPrefs.setUserId(RuntimeEnvironment.getApplication(), "P1001");
        SessionPrefs.setWardId(RuntimeEnvironment.getApplication(), wardId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("nType", nType);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        // Waiting on the total-count text, rather than on the list, means the reply has been
        // applied to the header before any caller asserts on it.
        Waiter.waitFor(() -> text(activity, R.id.notification_totalCount).equals(expectedTotal));
        return activity;
    }

    private static View row(NotificationActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView_notification);
        // A RecyclerView creates view holders only during a layout pass. A 1000×3000 layout gives
        // every row in these small lists a holder. Without it, findViewHolderForAdapterPosition
        // returns null and the next line throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AlertDialog alert() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so the latest alert may be a loading spinner.
        // Returning null treats that case as no alert shown yet.
        return latest instanceof ProgressDialog ? null : latest;
    }

    private static void confirm() {
        // Waits until a real alert is both present and showing, then presses its positive button.
        Waiter.waitFor(() -> alert() != null && alert().isShowing());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void parentNotificationsListWithCountsRowsAndRefresh() {
        // The parent list holds 3 notifications, 2 of them unread.
        NotificationActivity activity = open("nTypeParent", "", "3");
        assertEquals("2", text(activity, R.id.notification_unreadCount));
        assertEquals(View.GONE, activity.findViewById(R.id.nodata).getVisibility());
        View newest = row(activity, 0);
        assertEquals("Please help Anaya finish the heat video lesson before 20 Dec.", text(newest, R.id.notification_description));
        assertEquals("12 Dec 2026", text(newest, R.id.notification_createdDate_textView));
        assertEquals("Arun Menon", text(newest, R.id.notification_createdBy_textView));
        assertEquals("Science", text(newest, R.id.notification_name));
        // The subject chip's colour comes from the fill colour of its GradientDrawable background.
        assertEquals(Color.parseColor("#64B5F6"), ((GradientDrawable) newest.findViewById(R.id.textview_notification_subject)
                .getBackground()).getColor().getDefaultColor());
        // The third row has no subject name, and its label reads "Notification".
        assertEquals("Notification", text(row(activity, 2), R.id.notification_name));

        // The old adapter is kept so that the refresh can be detected: the reload installs a new
        // adapter instance and leaves the item count at 3. The listener is a private field, read
        // by reflection.
        NotificationAdapter before = activity.adapter;
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(activity, "refreshListener")).onRefresh();
        Waiter.waitFor(() -> activity.adapter != before);
        assertEquals(3, activity.adapter.getItemCount());
    }

    @Test
    public void wardNotificationsShowBadgesAsReadWithoutLegend() {
        // Ward S2001 has a single notification.
        NotificationActivity activity = open("nTypeWard", "S2001", "1");
        assertEquals("1", text(activity, R.id.notification_unreadCount));
        assertEquals("Ward Notifications", text(activity, R.id.toolbar_header_text));
        assertEquals(View.GONE, activity.findViewById(R.id.notification_legend).getVisibility());
        View only = row(activity, 0);
        assertEquals(View.VISIBLE, only.findViewById(R.id.textview_notification_subject).getVisibility());
        assertEquals("M", text(only, R.id.textview_notification_subject));
        // The model's item counts as read even though the header shows one unread.
        assertTrue(activity.model.getItems().get(0).isRead());
    }

    @Test
    public void unknownWardGetsTheServerErrorDialog() {
        // No user id is set here, only a ward id for which the test expects the server-error
        // dialog.
        SessionPrefs.setWardId(RuntimeEnvironment.getApplication(), "S9999");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("nType", "nTypeWard");
        Robolectric.buildActivity(NotificationActivity.class, intent).setup();
        Waiter.waitFor(() -> alert() != null);
        assertEquals("Server Error", shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void openingAnUnreadOneMarksItReadAndDeletingOneFixesTheCounts() {
        NotificationActivity activity = open("nTypeParent", "", "3");
        // Row 0 is unread, so opening it moves the unread count from 2 to 1 and shows its detail
        // popup.
        row(activity, 0).performClick();
        Waiter.waitFor(() -> text(activity, R.id.notification_unreadCount).equals("1"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Please help Anaya finish the heat video lesson before 20 Dec.",
                text(popup.getWindow().getDecorView(), R.id.notification_description_text));
        popup.findViewById(R.id.img_btn_close_popup).performClick();
        assertFalse(popup.isShowing());

        // Row 1 is also unread. Deleting it takes the total from 3 to 2 and the unread count from
        // 1 to 0, and the former row 2 (N1001) moves up to index 1.
        row(activity, 1).findViewById(R.id.imageView_delete).performClick();
        confirm();
        Waiter.waitFor(() -> text(activity, R.id.notification_totalCount).equals("2"));
        assertEquals("0", text(activity, R.id.notification_unreadCount));
        assertEquals("N1001", activity.model.getItems().get(1).getMessageId());

        // A second screen built on the same backend must also show 2 in total, which shows that
        // the deletion was stored and not only removed from the list.
        open("nTypeParent", "", "2");
        assertEquals("0", text(activity, R.id.notification_unreadCount));
    }

    @Test
    public void deleteAllEmptiesTheListAndTheNextVisitShowsTheEmptyText() {
        NotificationActivity activity = open("nTypeParent", "", "3");
        // The toolbar icon asks for confirmation before deleting every notification.
        activity.findViewById(R.id.toolbar_notification_icon).performClick();
        assertEquals("Are you sure you want to delete all the notifications?", shadowOf(alert()).getMessage().toString());
        confirm();
        Waiter.waitFor(() -> text(activity, R.id.notification_totalCount).equals("0"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodata).getVisibility());

        // Once the list is empty, the same icon shows a notice instead of a confirmation.
        activity.findViewById(R.id.toolbar_notification_icon).performClick();
        assertEquals("There are no notifications to delete.", shadowOf(alert()).getMessage().toString());

        // A new visit to the empty list shows the no-data text once the reply has arrived.
        NotificationActivity again = open("nTypeParent", "", "0");
        Waiter.waitFor(() -> text(again, R.id.nodata).equals("No notifications...!"));
    }

    @Test
    public void pickedDatesNarrowTheList() {
        NotificationActivity activity = open("nTypeParent", "", "3");
        // Picking a start date and an end date narrows the three notifications down to two.
        DatePicks.pick(activity.findViewById(R.id.notification_header_startDate), 2026, 11, 10);
        DatePicks.pick(activity.findViewById(R.id.notification_header_endDate), 2026, 11, 12);
        Waiter.waitFor(() -> text(activity, R.id.notification_totalCount).equals("2"));
    }

    @Test
    public void legendOpensAndCloses() {
        NotificationActivity activity = open("nTypeParent", "", "3");
        activity.findViewById(R.id.notification_legend).performClick();
        Dialog legend = ShadowDialog.getLatestDialog();
        assertTrue(legend.isShowing());
        legend.findViewById(R.id.close_button).performClick();
        assertFalse(legend.isShowing());
    }
}
