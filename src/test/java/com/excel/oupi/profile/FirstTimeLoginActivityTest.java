/*
 * Tests the screen that a first-time parent must complete after signing in: choosing a new
 * password, picking a security question with its answer, and accepting the terms. The open helper
 * signs in through the login screen and confirms the dialog that follows. It checks that this
 * screen was started, then builds it from that intent and waits for its first reply. Send fills
 * the three text fields, presses continue and returns the snackbar text. The last two tests build
 * the screen directly or follow its terms link.
 */
package com.excel.oupi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import app.storage.ApiEndpoints;
import app.storage.SessionPrefs;

import com.excel.oupi.dashboard.ActivityWardSelection;
import com.excel.oupi.more.MoreLinksPlayActivity;
import com.excel.oupi.parentapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Backend;
import testing.Screens;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class FirstTimeLoginActivityTest {
    @Rule
    public Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Signs the first-time parent in on the login screen and opens the screen it leads to. */
    private FirstTimeLoginActivity open() {
        // The first-time parent's credentials lead to a dialog that must be confirmed before the
        // next activity is started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.type(login, R.id.login_username_edittext, "meera.nair");
        Screens.type(login, R.id.login_password_edittext, "Welcome@1");
        login.findViewById(R.id.login_button).performClick();
        Screens.awaitDialog();
        Screens.confirm();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FirstTimeLoginActivity.class.getName(), next.getComponent().getClassName());
        FirstTimeLoginActivity first = Robolectric.buildActivity(FirstTimeLoginActivity.class, next).setup().get();
        // Waits for the reply to the screen's opening request before any field is used.
        Screens.awaitReply();
        return first;
    }

    private String send(FirstTimeLoginActivity first, String password, String confirm, String answer) {
        Screens.type(first, R.id.editText_newPassword, password);
        Screens.type(first, R.id.editText_confirm, confirm);
        Screens.type(first, R.id.editText_security_answer, answer);
        first.findViewById(R.id.button_continue).performClick();
        // The returned text is the snackbar shown after pressing continue.
        return Screens.snackbar(first);
    }

    @Test
    public void firstSignInSetsPasswordAndQuestionThenOpensWardSelection() {
        FirstTimeLoginActivity first = open();
        // Choosing entry 2 of the dropdown returns the question text, which is later compared with
        // the stored one.
        String question = Screens.choose(first.findViewById(R.id.spinner_dropdown_image), 2);
        assertEquals("In which city were you born?", question);
        ((CheckBox) first.findViewById(R.id.checkBox_iagree)).setChecked(true);
        send(first, "Garden@7", "Garden@7", "Kochi");
        // Success is detected by the start of the next activity, after the server has accepted the
        // new data.
        Waiter.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(ActivityWardSelection.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Garden@7", SessionPrefs.getPassword(context));
        assertEquals(question, SessionPrefs.getSecurityQuestion(context));
        assertEquals("Kochi", SessionPrefs.getSecurityAnswer(context));
    }

    @Test
    public void eachMissingOrWrongFieldIsAskedFor() {
        FirstTimeLoginActivity first = open();
        assertEquals(first.getString(R.string.ne_password), send(first, "", "", ""));
        assertEquals(first.getString(R.string.password_length_validation), send(first, "abc", "", ""));
        assertEquals(first.getString(R.string.new_confrim_password), send(first, "Garden@7", "", ""));
        assertEquals(first.getString(R.string.same_confirm_and_password), send(first, "Garden@7", "Garden@8", ""));
        // "Welcome@1" is the password used to sign in, so reusing it as the new password is
        // refused.
        assertEquals(first.getString(R.string.new_password_same_as_old_password), send(first, "Welcome@1", "Welcome@1", ""));
        assertEquals(first.getString(R.string.security_question_empty_message), send(first, "Garden@7", "Garden@7", ""));
        // Picking a question through the question field itself, instead of the dropdown image,
        // clears the missing-question check, so the answer checks come next.
        Screens.choose(first.findViewById(R.id.security_question_edit_text), 0);
        assertEquals(first.getString(R.string.enter_securityAnswer), send(first, "Garden@7", "Garden@7", ""));
        // A three-letter answer is refused as too short. "Kochi" passes every check except the
        // unticked terms box.
        assertEquals(first.getString(R.string.security_answer_length_validation), send(first, "Garden@7", "Garden@7", "abc"));
        assertEquals(first.getString(R.string.agree_the_condition), send(first, "Garden@7", "Garden@7", "Kochi"));
        // None of the refused attempts may start another screen.
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void specialCharactersAreDroppedFromTheAnswer() {
        FirstTimeLoginActivity first = open();
        // Typing a special character shows a warning dialog, and the character is removed, leaving
        // "Koc".
        Screens.type(first, R.id.editText_security_answer, "Koc#");
        assertEquals(first.getString(R.string.special_characters_other_than), Screens.awaitDialog());
        assertEquals("Koc", first.<android.widget.EditText>findViewById(R.id.editText_security_answer).getText().toString());
    }

    @Test
    public void questionFieldTappedOfflineDoesNotCrash() {
        // With no active network, the question field's tap must show the offline message instead
        // of sending a request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Built without the login intent, since only the offline tap is being tested.
        FirstTimeLoginActivity first = Robolectric.buildActivity(FirstTimeLoginActivity.class).setup().get();
        first.findViewById(R.id.security_question_edit_text).performClick();
        assertEquals(first.getString(R.string.check_your_internet), Screens.awaitDialog());
    }

    @Test
    public void termsOpenTheTermsPage() {
        FirstTimeLoginActivity first = open();
        first.findViewById(R.id.checkbox_textview).performClick();
        Intent terms = shadowOf(first).getNextStartedActivity();
        assertEquals(MoreLinksPlayActivity.class.getName(), terms.getComponent().getClassName());
        // The terms link opens the in-app page with the terms URL as its "url" extra.
        assertEquals(ApiEndpoints.termsUrl, terms.getStringExtra("url"));
    }
}
