/*
 * Signs a parent in, opens the ward selection screen, taps logout and confirms the dialog. It then
 * checks that login is started, that the saved user name, password and user id are emptied, and
 * that the screen finishes.
 */
package com.excel.oupi.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import app.storage.SessionPrefs;

import com.excel.oupi.parentapp.R;
import com.excel.oupi.profile.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Backend;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class ActivityWardSelectionLogoutTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void confirmedLogoutClearsTheSavedSignInAndOpensLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // This stores the signed-in session before Screens.wardSelection builds the screen, so the
        // screen opens as a signed-in parent.
        Backend.signInParent(context);
        ActivityWardSelection wards = Screens.wardSelection();
        wards.findViewById(R.id.logout_layout).performClick();
        assertEquals(context.getString(R.string.logout_message), Screens.awaitDialog());
        // The logout runs only after this confirmation, so the login intent and the cleared prefs
        // are checked after it.
        Screens.confirm();
        assertEquals(LoginActivity.class.getName(), shadowOf(wards).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SessionPrefs.getUserName(context));
        assertEquals("", SessionPrefs.getPassword(context));
        assertEquals("", SessionPrefs.getUserId(context));
        assertTrue(wards.isFinishing());
    }
}
