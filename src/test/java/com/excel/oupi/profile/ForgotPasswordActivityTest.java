/*
 * Tests the forgot-password flow. A user name, a security question chosen from a dropdown and an
 * answer are sent from this screen. A correct set starts the change-password screen in reset mode,
 * and its RESULT_OK finishes this screen. The open helper waits for the screen's first reply. Send
 * fills the fields and presses continue, choosing a question only when its index is not negative.
 * Both missing fields and the server's refusals are checked through the messages shown.
 */
package com.excel.oupi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.storage.SessionPrefs;

import com.excel.oupi.parentapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testing.Backend;
import testing.Screens;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    @Rule
    public Backend backend = new Backend();

    private ForgotPasswordActivity open() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Waits for the opening request's reply so that the question list is ready before choosing
        // from it.
        Screens.awaitReply();
        return forgot;
    }

    private void send(ForgotPasswordActivity forgot, String name, int question, String answer) {
        Screens.type(forgot, R.id.forgot_password_username_edittext, name);
        // A negative index leaves the question unchosen, which is how the missing-question check
        // is reached.
        if (question >= 0) {
            Screens.choose(forgot.findViewById(R.id.spinner_dropdown_image), question);
        }
        Screens.type(forgot, R.id.security_answer_edittext, answer);
        forgot.findViewById(R.id.forgot_password_continue_button).performClick();
    }

    @Test
    public void rightAnswerOpensTheResetWhichSetsTheNewPassword() {
        ForgotPasswordActivity forgot = open();
        send(forgot, "ravi.kumar", 1, "tiger");
        Waiter.waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        Intent reset = shadowOf(forgot).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), reset.getComponent().getClassName());
        // The reply's user id is stored in the session before the reset screen opens.
        assertEquals("P1001", SessionPrefs.getUserId(forgot));

        // Only the new and confirm fields are filled here: the reset screen is not given the
        // current password.
        ActivityController<ChangePasswordActivity> controller = Robolectric.buildActivity(ChangePasswordActivity.class, reset).setup();
        ChangePasswordActivity change = controller.get();
        Screens.type(change, R.id.new_password_edittext, "River@55");
        Screens.type(change, R.id.confirm_password_edittext, "River@55");
        change.findViewById(R.id.change_password_update_button).performClick();
        Waiter.waitFor(change::isFinishing);
        assertEquals(forgot.getString(R.string.re_set_password_success), ShadowToast.getTextOfLatestToast());
        // Unlike the drawer flow, the reset screen returns RESULT_OK, and feeding that result back
        // makes the forgot screen finish.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        shadowOf(forgot).receiveResult(reset, Activity.RESULT_OK, new Intent());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void missingFieldsAreAskedFor() {
        ForgotPasswordActivity forgot = open();
        // The checks come in field order: name, then question, then answer.
        send(forgot, "", -1, "");
        assertEquals(forgot.getString(R.string.login_name), Screens.snackbar(forgot));
        send(forgot, "ravi.kumar", -1, "");
        assertEquals(forgot.getString(R.string.select_security_question), Screens.snackbar(forgot));
        send(forgot, "ravi.kumar", 1, "");
        assertEquals(forgot.getString(R.string.enter_securityAnswer), Screens.snackbar(forgot));
    }

    @Test
    public void serverRefusalsShowTheirMessages() {
        ForgotPasswordActivity forgot = open();
        // Both an unknown name and the first-time parent's account are refused as invalid names.
        // Each dialog is confirmed so that the next send starts with no dialog open.
        send(forgot, "nobody", 1, "Tiger");
        assertEquals(forgot.getString(R.string.invalid_login_name), Screens.awaitDialog());
        Screens.confirm();
        send(forgot, "meera.nair", 1, "Tiger");
        assertEquals(forgot.getString(R.string.invalid_login_name), Screens.awaitDialog());
        Screens.confirm();
        // The right account with a question other than its own is refused with the
        // invalid-question message.
        send(forgot, "ravi.kumar", 0, "Tiger");
        assertEquals(forgot.getString(R.string.invalid_security_qus), Screens.awaitDialog());
    }

    @Test
    public void questionListTappedOfflineDoesNotCrash() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, tapping the dropdown shows the offline message.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        forgot.findViewById(R.id.spinner_dropdown_image).performClick();
        assertEquals(forgot.getString(R.string.check_your_internet), Screens.awaitDialog());
    }
}
