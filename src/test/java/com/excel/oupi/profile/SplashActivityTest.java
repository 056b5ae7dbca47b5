/*
 * Tests how SplashActivity signs a user in, either from credentials saved in SessionPrefs or from
 * a TokenID intent extra, against fresh backend seed data. Each test checks which screen is
 * started next, what was stored, or which alert appeared. start() builds the activity with the
 * given intent. Because sign-in is asynchronous, nextScreen() and dialogMessage() are used inside
 * waits.
 */
package com.excel.oupi.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.storage.SessionPrefs;

import com.excel.oupi.dashboard.ActivityWardSelection;
import com.excel.oupi.parentapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.Backend;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();

    private SplashActivity start(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * The progress dialog is the newest AlertDialog while a request runs, so it is mapped to null,
     * and waiting for a non-null message then waits for the real alert.
     */
    private static String dialogMessage() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == null || latest instanceof ProgressDialog ? null : shadowOf(latest).getMessage().toString();
    }

    private static String nextScreen(SplashActivity splash) {
        // Peeking does not consume the intent, so the wait leaves it in place for
        // getNextStartedActivity to take on the next line.
        Waiter.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void savedSignInSignsInAgainAndOpensWardSelection() {
        // Setting the flag to "isVal" together with a stored name and password is what makes the
        // splash take the saved sign-in path in these tests.
        SessionPrefs.setIsSecure(context, "isVal");
        SessionPrefs.setUserName(context, "ravi.kumar");
        SessionPrefs.setPassword(context, "Parent@123");
        SplashActivity splash = start(new Intent());
        assertEquals(ActivityWardSelection.class.getName(), nextScreen(splash));
        // No user id was stored beforehand, so P1001 here must come from the sign-in reply.
        assertEquals("P1001", SessionPrefs.getUserId(context));
    }

    @Test
    public void offlineShowsTheNetworkDialog() {
        SessionPrefs.setIsSecure(context, "isVal");
        SessionPrefs.setUserName(context, "ravi.kumar");
        SessionPrefs.setPassword(context, "Parent@123");
        // Clearing the active network info makes the app see no connection before it tries to sign
        // in.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(new Intent());
        Waiter.waitFor(() -> dialogMessage() != null);
        assertEquals(context.getString(R.string.check_your_internet), dialogMessage());
    }

    @Test
    public void portalTokenSignsInByUserId() {
        // The token is the only credential given; after sign-in, the user id comes from the reply
        // and getEmptyKey reads "1".
        SplashActivity splash = start(new Intent().putExtra("TokenID", "ERP-7f3a9c21").putExtra("OrgCode", "0"));
        assertEquals(ActivityWardSelection.class.getName(), nextScreen(splash));
        assertEquals("P1001", SessionPrefs.getUserId(context));
        assertEquals("1", SessionPrefs.getEmptyKey(context));
    }

    @Test
    public void tokenOfAnUnregisteredUserIsRefused() {
        // A token that the seed data does not tie to a registered user ends with the
        // not-registered alert rather than a started screen.
        start(new Intent().putExtra("TokenID", "ERP-5b2e8d40"));
        Waiter.waitFor(() -> dialogMessage() != null);
        assertEquals(context.getString(R.string.not_registered_text), dialogMessage());
    }
}
