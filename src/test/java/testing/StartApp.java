/*
 * Drives the app under Robolectric from its launch intent. open builds and sets up the activity an
 * intent names and stores it in current; follow runs the main looper and opens each activity that
 * current starts; start chains these and, optionally, fills in and clicks the sign-in form before
 * following again. Each open replaces current, so later steps act on the screen opened last. The
 * run ends by printing that screen's visible text and any alert dialog still showing.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.excel.oupi.parentapp.R;
import com.excel.oupi.profile.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command: starts the app the way Android does (the launcher activity from the
 * manifest), follows the screens it opens, signs in when -Dlogin.user and -Dlogin.password are
 * given, and prints where it got to. It talks to the server that the oupi.server setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private Activity current;

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        open(launch);
        follow();
        String user = System.getProperty("login.user");
        // Sign-in happens only when a user name is given and following ended on LoginActivity; a
        // missing password becomes an empty string.
        if (user != null && current instanceof LoginActivity) {
            ((TextView) current.findViewById(R.id.login_username_edittext)).setText(user);
            ((TextView) current.findViewById(R.id.login_password_edittext)).setText(System.getProperty("login.password", ""));
            current.findViewById(R.id.login_button).performClick();
            System.out.println("Signing in as " + user);
            follow();
        }
        System.out.println("Now showing: " + current.getClass().getSimpleName());
        print(current.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // The activity class is loaded by reflection from the intent's component name, and the
        // cast assumes that class is an Activity.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        current = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Started: " + type.getSimpleName());
    }

    /** Runs the app for up to 10 seconds at a time, opening each screen it starts. */
    private void follow() throws Exception {
        // The 10-second deadline restarts whenever a new screen opens, so following stops only
        // after 10 seconds pass with no new screen.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the main looper by 100 ms of app time, then sleeps 20 ms of real
            // time so other threads can run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(current).getNextStartedActivity();
            // Started intents that have no component are passed over, because open needs a class
            // name.
            if (next != null && next.getComponent() != null) {
                open(next);
                end = System.currentTimeMillis() + 10000;
            }
            Thread.sleep(20);
        }
    }

    private void print(View view) {
        // A hidden view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
    }
}
