/*
 * Feeds messaging events straight into the app's FirebaseMessagingService and
 * FirebaseInstanceIDService and checks what they post or log. push wraps a JSON string in a
 * MESSAGING_EVENT intent under the message extra and runs one start command. The tests then read
 * the notifications recorded by the NotificationManager shadow, follow one tap intent into
 * NotificationActivity, and check that payloads without the message or its title post nothing.
 */
package com.excel.oupi.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.storage.SessionPrefs;

import com.excel.oupi.notification.NotificationActivity;
import com.excel.oupi.parentapp.R;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testing.Backend;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    @Rule
    public Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The tests read posted notifications back through this manager's shadow.
     */
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private void push(String message) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // A null message leaves the extra out entirely, which exercises a payload with no message
        // key.
        if (message != null) {
            intent.putExtra("message", message);
        }
        // create followed by startCommand runs the service once, as for a single delivered event.
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 0);
    }

    @Test
    public void pushShowsANotificationThatOpensTheParentNotifications() {
        push("{\"msg\":\"Maths test on Friday\",\"title\":\"Greenvale School\",\"userId\":\"P1001\"}");
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Greenvale School", shadowOf(shown).getContentTitle().toString());
        assertEquals("Maths test on Friday", shadowOf(shown).getContentText().toString());
        // The channel's name is read back from the manager, so the notification must be on a
        // channel that was registered there.
        assertEquals("Miscellaneous", manager.getNotificationChannel(shown.getChannelId()).getName().toString());
        // getSavedIntent recovers the intent wrapped in the PendingIntent that the notification
        // fires on tap.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("nTypeParent", tap.getStringExtra("nType"));

        // The user id is stored before the tap intent is opened, because the total of 3 comes from
        // the backend's notifications for that parent.
        SessionPrefs.setUserId(context, "P1001");
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        Waiter.waitFor(() -> ((TextView) opened.findViewById(R.id.notification_totalCount)).getText().toString().equals("3"));
        assertEquals("Notifications", ((TextView) opened.findViewById(R.id.toolbar_header_text)).getText().toString());
    }

    @Test
    public void eachNotificationOpensItsOwnMessage() {
        push("{\"msg\":\"Maths test on Friday\",\"title\":\"Greenvale School\",\"userId\":\"P1001\"}");
        push("{\"msg\":\"Sports day on Monday\",\"title\":\"Greenvale School\",\"userId\":\"P1001\"}");
        // Each notification's text is compared with its own tap intent's message extra. This
        // catches PendingIntents that end up sharing one set of extras.
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            assertEquals(shadowOf(shown).getContentText().toString(),
                    shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("NotificationMessage"));
        }
        // Two pushes must give two separate notifications, not one notification replaced by the
        // other.
        assertEquals(2, shadowOf(manager).size());
    }

    @Test
    public void payloadWithoutTheMessageShowsNothing() {
        push(null);
        // A payload with msg but no title is dropped as well as the intent that has no message
        // extra at all.
        push("{\"msg\":\"no title\"}");
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void newTokenReachesTheInstanceIdService() {
        // The INSTANCE_ID_EVENT start makes the service log the refreshed token. The logged line
        // must match the token FirebaseInstanceId returns now.
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 0);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseIIDService").stream()
                .anyMatch(l -> l.msg.equals("Refreshed token: " + token)));
    }
}
