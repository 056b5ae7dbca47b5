/*
 * Tests the login screen: a good sign-in stores the session and opens the ward selection, while a
 * wrong password, empty fields and the forgot-password link are also checked. SignIn builds a new
 * activity, types both fields and presses login. The dialog helper skips progress spinners so that
 * only the server's message is read.
 */
package com.excel.oupi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import app.storage.SessionPrefs;

import com.excel.oupi.dashboard.ActivityWardSelection;
import com.excel.oupi.parentapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.Backend;
import testing.Screens;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * A new activity is built for each call, so a second sign-in in one test does not see the
     * first one's screen.
     */
    private LoginActivity signIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.type(login, R.id.login_username_edittext, user);
        Screens.type(login, R.id.login_password_edittext, password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    private AlertDialog dialog() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so a spinner still on screen is reported as null
        // instead of being read as the message.
        return latest instanceof ProgressDialog ? null : latest;
    }

    @Test
    public void parentFromTheDataSignsInAndReachesWardSelection() {
        LoginActivity login = signIn("ravi.kumar", "Parent@123");
        // The next activity starts only after the reply arrives, so the test waits for it before
        // reading the session.
        Waiter.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityWardSelection.class.getName(), next.getComponent().getClassName());
        assertEquals("P1001", SessionPrefs.getUserId(login));
        assertEquals("Ravi", SessionPrefs.getFirstName(login));
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() {
        LoginActivity login = signIn("ravi.kumar", "wrong");
        Waiter.waitFor(() -> dialog() != null);
        assertEquals("The password is incorrect.", shadowOf(dialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The user id stays empty after a refusal, so nothing from the failed attempt is kept.
        assertEquals("", SessionPrefs.getUserId(login));
    }

    @Test
    public void emptyNameOrPasswordIsAskedFor() {
        // The name is checked before the password, and neither empty case starts another screen.
        LoginActivity login = signIn("", "Parent@123");
        assertEquals(login.getString(R.string.enter_user_name), Screens.snackbar(login));
        login = signIn("ravi.kumar", "");
        assertEquals(login.getString(R.string.enter_password), Screens.snackbar(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordOpensItsScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgot_password_button).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
