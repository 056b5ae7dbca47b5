/*
 * Tests the profile screen opened from the ward selection's drawer. The parent's data is loaded
 * and shown, edits are saved to the server and to the session, and each invalid field gets its own
 * message. A refused sign-in returns RESULT_OK so that the caller signs out. Setup signs in and
 * sets a session flag before each test. Update types one value, presses update and returns the
 * message of the dialog it then confirms.
 */
package com.excel.oupi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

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
import org.robolectric.shadows.ShadowDialog;

import testing.Backend;
import testing.Screens;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        Backend.signInParent(context);
        // The empty-key flag is stored as "0" after the sign-in, for every test.
        SessionPrefs.setEmptyKey(context, "0");
    }

    /** Opens the profile from the ward selection's drawer and waits for the parent's data. */
    private ProfileActivity open() {
        ActivityWardSelection wards = Screens.wardSelection();
        wards.findViewById(R.id.user_profile_layout).performClick();
        Intent intent = shadowOf(wards).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // A non-empty first name shows that the profile reply has been bound to the fields.
        Waiter.waitFor(() -> !text(profile, R.id.firstname_edit_text).isEmpty());
        return profile;
    }

    private String update(ProfileActivity profile, int id, String value) {
        Screens.type(profile, id, value);
        profile.findViewById(R.id.updateButton).performClick();
        // The dialog is confirmed before returning, so each following update starts with no dialog
        // showing.
        String message = Screens.awaitDialog();
        Screens.confirm();
        return message;
    }

    @Test
    public void loadedProfileIsEditedAndSaved() {
        ProfileActivity profile = open();
        assertEquals("Ravi", text(profile, R.id.firstname_edit_text));
        assertEquals("ravi.kumar@mail.example", text(profile, R.id.email_edit_text));
        assertEquals("What was the name of your first pet?", text(profile, R.id.security_question_edit_text));
        // Phone, question and answer are all changed, then saved in one update.
        Screens.type(profile, R.id.phone_edit_text, "9000000001");
        String question = Screens.choose(profile.findViewById(R.id.spinner_dropdown_image), 3);
        assertEquals(profile.getString(R.string.profile_update_successfull), update(profile, R.id.editText_security_answer, "Gitanjali"));
        assertEquals("9000000001", SessionPrefs.getMobileNumber(context));
        assertEquals(question, SessionPrefs.getSecurityQuestion(context));
        assertEquals("Gitanjali", SessionPrefs.getSecurityAnswer(context));
    }

    @Test
    public void eachInvalidFieldShowsItsMessage() {
        // After each refused value, the field is typed back to a valid one, so the next update
        // reaches the next field's check.
        ProfileActivity profile = open();
        assertEquals(profile.getString(R.string.first_name_empty_message), update(profile, R.id.firstname_edit_text, ""));
        assertEquals(profile.getString(R.string.first_name_invalid_message), update(profile, R.id.firstname_edit_text, "R2D2"));
        Screens.type(profile, R.id.firstname_edit_text, "Ravi");
        assertEquals(profile.getString(R.string.last_name_invalid_message), update(profile, R.id.lastname_edit_text, "K9"));
        Screens.type(profile, R.id.lastname_edit_text, "Kumar");
        assertEquals(profile.getString(R.string.email_invalid_message), update(profile, R.id.email_edit_text, "ravi@"));
        Screens.type(profile, R.id.email_edit_text, "ravi.kumar@mail.example");
        assertEquals(profile.getString(R.string.phone_invalid_message), update(profile, R.id.phone_edit_text, "98765"));
        Screens.type(profile, R.id.phone_edit_text, "9876543210");
        assertEquals(profile.getString(R.string.securityQuestion_invalid_message), update(profile, R.id.security_question_edit_text, ""));
        Screens.type(profile, R.id.security_question_edit_text, "What was the name of your first pet?");
        assertEquals(profile.getString(R.string.securityAnswer_invalid_message), update(profile, R.id.editText_security_answer, ""));
        // This message is compared as a literal string, not as a string resource.
        assertEquals("Security answer should have at least 4 characters", update(profile, R.id.editText_security_answer, "Tig"));
        // "Tiger" brings every field back to its loaded value, so the update reports that nothing
        // changed.
        assertEquals("No changes made", update(profile, R.id.editText_security_answer, "Tiger"));
    }

    @Test
    public void refusedSignInReturnsOkSoTheCallerSignsOut() {
        // The stored password no longer matches the backend's, so the profile's request is
        // refused.
        SessionPrefs.setPassword(context, "Changed@1");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("The password is incorrect.", Screens.awaitDialog());
        Screens.confirm();
        // Confirming the refusal sets RESULT_OK and finishes the screen, which is the result that
        // makes the caller sign out.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void questionFieldTappedOfflineDoesNotCrash() {
        // With no active network, tapping the question field shows the offline message.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.security_question_edit_text).performClick();
        assertEquals(profile.getString(R.string.check_your_internet), Screens.awaitDialog());
    }

    @Test
    public void profileReplyWithoutItsDataClosesTheProgressWithAMessage() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A getProfileData reply with no profile data is handed straight to handleIntent. The
        // progress dialog must close and a service-error message must be shown.
        profile.handleIntent(new Intent().putExtra("parcelType", "getProfileData").putExtra("getProfileData", "{\"statusCode\":\"S001\"}"));
        assertFalse(progress.isShowing());
        assertEquals(profile.getString(R.string.service_error), Screens.dialogMessage());
    }
}
