package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Backend;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class TrackingStoreTest {
    @Rule
    public Backend backend = new Backend();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pageNamesAreMappedAfterTrimming() {
        TrackingStore store = new TrackingStore(context);
        assertEquals("UsageReportActivity", store.mapPageName(" Mobile-Parent Usage-Report "));
        assertEquals("NotificationActivityWard", store.mapPageName("Mobile-Parent Ward-Notification"));
        assertEquals("", store.mapPageName("Mobile-Parent"));
    }

    @Test
    public void fetchedModulesAreStoredEncryptedAndFoundByPage() {
        TrackingStore store = new TrackingStore(context);
        assertNull(store.findModuleByName("UsageReportActivity").id);
        store.fetchModules();
        Waiter.waitFor(() -> !store.loadModules().isEmpty());
        ModuleInfo usage = store.findModuleByName("UsageReportActivity");
        assertEquals("115", usage.id);
        assertEquals("100", usage.parentId);
        assertEquals(21, store.loadModules().size());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getString("modules", "").contains("UsageReport"));
    }
}
