/*
 * Tests the change-password screen as it is reached from the ward selection's drawer. Setup signs
 * in, taps the drawer entry and keeps the intent that was started. Each send then builds a fresh
 * activity from that intent, fills the three password fields and presses update. The result code
 * returned to the ward selection decides whether it signs out, so the tests check that code as
 * well as the stored password and the messages shown.
 */
package com.excel.oupi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.storage.SessionPrefs;

import com.excel.oupi.dashboard.ActivityWardSelection;
import com.excel.oupi.parentapp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testing.Backend;
import testing.Screens;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    @Rule
    public Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The ward selection is kept so that the change screen's result can be fed back to it.
     */
    private ActivityWardSelection wards;
    /**
     * The intent the drawer started. Building from it gives every screen the same extras the real
     * navigation passes.
     */
    private Intent request;

    /** Signed in as ravi.kumar; "Change password" chosen in the ward selection's drawer. */
    @Before
    public void openFromTheDrawer() {
        Backend.signInParent(context);
        wards = Screens.wardSelection();
        wards.findViewById(R.id.change_password_layout).performClick();
        request = shadowOf(wards).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), request.getComponent().getClassName());
    }

    private ChangePasswordActivity send(String old, String password, String confirm) {
        // A new activity for each call, so one validation case cannot leave text or state behind
        // for the next.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, request).setup().get();
        Screens.type(change, R.id.current_password_edittext, old);
        Screens.type(change, R.id.new_password_edittext, password);
        Screens.type(change, R.id.confirm_password_edittext, confirm);
        change.findViewById(R.id.change_password_update_button).performClick();
        return change;
    }

    @Test
    public void newPasswordIsSavedAndTheScreenCloses() {
        // "Parent@123" is the signed-in parent's current password in the backend data.
        ChangePasswordActivity change = send("Parent@123", "Sunny@99", "Sunny@99");
        Waiter.waitFor(change::isFinishing);
        assertEquals(context.getString(R.string.password_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("Sunny@99", SessionPrefs.getPassword(context));
        // No result is set on success, so the default RESULT_CANCELED reaches the ward selection
        // and it does not sign out.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(change).getResultCode());
    }

    @Test
    public void eachMissingOrWrongFieldIsAskedFor() {
        // Each row is valid up to the one field it breaks, in this order: current password empty,
        // then too short, new password empty, then too short, confirm empty, then too short,
        // confirm differs from the new password, and new password equals the current one.
        String[][] cases = {
                {"", "Sunny@99", "Sunny@99", context.getString(R.string.old_password)},
                {"Par", "Sunny@99", "Sunny@99", context.getString(R.string.password_length_validation)},
                {"Parent@123", "", "", context.getString(R.string.ne_password)},
                {"Parent@123", "Sun", "", context.getString(R.string.password_length_validation)},
                {"Parent@123", "Sunny@99", "", context.getString(R.string.new_confrim_password)},
                {"Parent@123", "Sunny@99", "Sun", context.getString(R.string.password_length_validation)},
                {"Parent@123", "Sunny@99", "Sunny@98", context.getString(R.string.same_confirm_and_password)},
                {"Parent@123", "Parent@123", "Parent@123", context.getString(R.string.new_password_same_as_old_password)},
        };
        for (String[] c : cases) {
            ChangePasswordActivity change = send(c[0], c[1], c[2]);
            // The three inputs are joined into the assertion message, so a failure names the case
            // that broke.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], Screens.snackbar(change));
        }
    }

    @Test
    public void wrongCurrentPasswordShowsTheServersMessage() {
        // The server's refusal text is shown, and the stored password stays "Parent@123".
        send("Parent@000", "Sunny@99", "Sunny@99");
        assertEquals("The current password is incorrect.", Screens.awaitDialog());
        assertEquals("Parent@123", SessionPrefs.getPassword(context));
    }

    @Test
    public void invalidSessionSignsOutOfWardSelection() {
        // An unknown user id makes the server reject the session.
        SessionPrefs.setUserId(context, "P9999");
        ChangePasswordActivity change = send("Parent@123", "Sunny@99", "Sunny@99");
        assertEquals(context.getString(R.string.auto_login_error), Screens.awaitDialog());
        Screens.confirm();
        // Confirming the dialog sets RESULT_OK. Passing that result to the ward selection makes it
        // open the login screen, clear the user name and finish.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        shadowOf(wards).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(LoginActivity.class.getName(), shadowOf(wards).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SessionPrefs.getUserName(context));
        assertTrue(wards.isFinishing());
    }
}
