/*
 * Checks that SplashActivity, on a build whose tags include test-keys, exits the process with
 * status 0 and starts no next activity. A temporary SecurityManager records the exit status and
 * throws, so the test JVM survives. allowExit removes the manager after each test.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.excel.oupi.profile.SplashActivity;

import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RootDetectorTest {
    private Integer exitStatus;

    @After
    public void allowExit() {
        // Without this, later tests in the same JVM would keep the manager that turns every exit
        // into an exception.
        System.setSecurityManager(null);
    }

    /**
     * The wipe's "pm clear" cannot run on this host, so the code exits; the exit is caught here
     * instead of ending the test JVM.
     */
    @Test
    @SuppressWarnings("removal")
    public void rootedDeviceIsWipedAndLeftInsteadOfSigningIn() {
        ShadowBuild.setTags("release-keys,test-keys");
        System.setSecurityManager(new SecurityManager() {
            // Left empty so all other permission checks pass, including the later reset of the
            // manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs main-looper tasks for three seconds of simulated time, so delayed work gets its
        // chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Integer.valueOf(0), exitStatus);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
