/*
 * An end-to-end check: signing in through SplashActivity with saved session values, then opening
 * and pausing ActivityWardSelection, must send a usage record to the test backend. The record for
 * page 101 must carry module 100 and the expected user and organization ids.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import app.storage.SessionPrefs;

import com.excel.oupi.dashboard.ActivityWardSelection;
import com.excel.oupi.profile.SplashActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Backend;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class ScreenUsageTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void visitedScreensTimeReachesTheBackendWithItsModuleAndPage() {
        Context context = RuntimeEnvironment.getApplication();
        SessionPrefs.setIsSecure(context, "isVal");
        SessionPrefs.setUserName(context, "ravi.kumar");
        SessionPrefs.setPassword(context, "Parent@123");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the splash to start its next screen. That intent is then used to open
        // ActivityWardSelection.
        Waiter.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Pausing ends the screen visit, and the wait below watches for the resulting usage
        // record.
        Robolectric.buildActivity(ActivityWardSelection.class, next).setup().pause();
        Waiter.waitFor(() -> backend.server.snapshot("usage").toString().contains("\"pageId\":\"101\""));
        JsonObject record = null;
        // Keeps the last record with page 101, so with duplicates the later one is checked.
        for (com.google.gson.JsonElement e : backend.server.snapshot("usage")) {
            record = e.toString().contains("\"pageId\":\"101\"") ? e.getAsJsonObject() : record;
        }
        assertEquals("100", record.get("moduleId").getAsString());
        assertEquals("P1001", record.get("userId").getAsString());
        assertEquals("ORG-GV01", record.get("organizationId").getAsString());
    }
}
