/*
 * Tests TrackingStore in three ways. Page names are trimmed and mapped to activity names. Modules
 * fetched from the test backend are stored without readable names and can be found by page. An
 * event saved while offline reaches the backend together with the next one once the network is
 * back.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
        // Leading and trailing spaces are trimmed before the lookup, and a name with no mapping
        // gives an empty string.
        assertEquals("UsageReportActivity", store.mapPageName(" Mobile-Parent Usage-Report "));
        assertEquals("NotificationActivityWard", store.mapPageName("Mobile-Parent Ward-Notification"));
        assertEquals("", store.mapPageName("Mobile-Parent"));
    }

    @Test
    public void fetchedModulesAreStoredEncryptedAndFoundByPage() {
        TrackingStore store = new TrackingStore(context);
        // Before any fetch, the lookup returns an object whose id is null rather than returning
        // null.
        assertNull(store.findModuleByName("UsageReportActivity").id);
        store.fetchModules();
        // The fetch completes asynchronously, so the test polls until stored modules appear.
        Waiter.waitFor(() -> !store.loadModules().isEmpty());
        ModuleInfo usage = store.findModuleByName("UsageReportActivity");
        assertEquals("115", usage.id);
        assertEquals("100", usage.parentId);
        // 21 is the module count the test expects from the backend.
        assertEquals(21, store.loadModules().size());
        // The raw modules preference must not contain a module name in plain text.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getString("modules", "").contains("UsageReport"));
    }

    @Test
    public void eventsRecordedOfflineAreSentWithTheNextOne() {
        TrackingStore store = new TrackingStore(context);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network, event 101 is saved while offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        store.saveTrackingRequest(event("101"));
        // Restoring the saved network lets the next save send both events.
        shadowOf(manager).setActiveNetworkInfo(online);
        store.saveTrackingRequest(event("102"));
        Waiter.waitFor(() -> backend.server.snapshot("usage").toString().contains("\"pageId\":\"101\"")
                && backend.server.snapshot("usage").toString().contains("\"pageId\":\"102\""));
    }

    /**
     * Builds events that differ only in pageId, so the backend snapshot can tell the two apart.
     */
    private static AnalyticsEvent event(String pageId) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.moduleId = "100";
        event.pageId = pageId;
        event.userId = "P1001";
        event.organizationId = "ORG-GV01";
        event.startTime = "2026-12-15 10:00:00";
        event.endTime = "2026-12-15 10:05:00";
        return event;
    }
}
