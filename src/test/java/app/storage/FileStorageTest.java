/*
 * Checks that FileStorage.createFile returns a file with exactly the requested name when external
 * storage reports mounted.
 */
package app.storage;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {
    @Test
    public void createdFileHasTheGivenName() {
        // Set first, so the storage lookup sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("P1001.png", FileStorage.getInstance(RuntimeEnvironment.getApplication()).createFile("P1001.png").getName());
    }
}
