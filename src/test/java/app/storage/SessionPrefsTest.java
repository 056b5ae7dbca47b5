/*
 * Checks that SessionPrefs returns a saved user name while storing it in a form that does not
 * contain the plain text. It also checks the defaults reported for an unset password and secure
 * flag, and that the secure flag can be set.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesRoundTripAndAreStoredEncrypted() {
        SessionPrefs.setUserName(context, "parent.one");
        assertEquals("parent.one", SessionPrefs.getUserName(context));
        // Reads the raw stored string, which must be neither empty nor contain the plain value.
        String stored = context.getSharedPreferences("", Context.MODE_PRIVATE).getString("userName", "");
        assertFalse(stored.isEmpty() || stored.contains("parent"));
        assertEquals("", SessionPrefs.getPassword(context));
        // NoVal is what is reported before setIsSecure is called.
        assertEquals("NoVal", SessionPrefs.getIsSecure(context));
        SessionPrefs.setIsSecure(context, "isVal");
        assertEquals("isVal", SessionPrefs.getIsSecure(context));
    }
}
