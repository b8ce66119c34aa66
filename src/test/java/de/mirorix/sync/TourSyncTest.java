/*
 * Tests TourSync's row writes in the tours provider and the sync requests it makes. Before each
 * test the fake status service is installed and Wi-Fi is set as the network. The asserted strings
 * give title, local id, web id and sync state for each row.
 */
package de.mirorix.sync;

import static de.mirorix.sync.MyToursContentProviderTest.TOURS;
import static de.mirorix.sync.MyToursContentProviderTest.query;
import static de.mirorix.sync.SyncHelperTest.TOURS_AUTHORITY;
import static de.mirorix.sync.SyncHelperTest.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import de.mirorix.application.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TourSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private final TourSync sync = new TourSync(context);

    @Before
    public void setUp() {
        SyncStatusService.install();
        // Wi-Fi is the default, so that syncTour requests a sync; the offline test replaces it
        // with no network.
        SyncHelperTest.network(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void syncTourQueuesUnknownIdsAndRequestsSync() {
        sync.syncTour("local_1");
        assertEquals("LOCAL_TO_WEB", lastRequest(TOURS_AUTHORITY).getString("sync_mode"));
        sync.syncTour("42");
        // The unknown web id "42" is stored as both local and web id with state modified.
        // "local_1" gets no web id and the state new.
        assertEquals(List.of("null 42 42 modified", "null local_1 null new"), query(resolver, TOURS, null));
    }

    @Test
    public void syncTourUpdatesAKnownTourInPlace() {
        ContentValues values = new ContentValues();
        values.put("title", "Known");
        values.put("local_id", "local_2");
        values.put("web_id", "43");
        values.put("sync_state", "synchronized");
        resolver.insert(Uri.parse(TOURS), values);
        // The same values are reused, so the second row also has the title Known but no web id.
        values.put("local_id", "local_3");
        values.put("web_id", (String) null);
        values.put("sync_state", "new");
        resolver.insert(Uri.parse(TOURS), values);

        sync.syncTour("43");
        sync.syncTour("local_3");
        // A known tour keeps its title and local id, and its state changes from synchronized to
        // modified. A row still in state new keeps that state.
        assertEquals(List.of("Known local_2 43 modified"), query(resolver, TOURS + "/43", null));
        assertEquals(List.of("Known local_3 null new"), query(resolver, TOURS + "/local_3", null));
        // The count stays at two, so updating known ids adds no rows.
        assertEquals(2, query(resolver, TOURS, null).size());
        assertEquals("LOCAL_TO_WEB", lastRequest(TOURS_AUTHORITY).getString("sync_mode"));
    }

    @Test
    public void syncTourOfflineWritesTheRowAndMarksItPending() {
        // With no network the row is still written, but no request is recorded and the status text
        // reports a pending sync.
        SyncHelperTest.network(null);
        sync.syncTour("local_4");
        assertEquals(List.of("null local_4 null new"), query(resolver, TOURS, null));
        assertNull(lastRequest(TOURS_AUTHORITY));
        assertEquals("Synchronisierung ausstehend", AppSettings.getInstance().getSyncStatusText(context, List.of(TOURS_AUTHORITY)));
    }

    @Test
    public void syncAllRequestsATwoWaySync() {
        sync.syncAll();
        // syncAll asks for mode ALL, where syncTour asks for LOCAL_TO_WEB.
        assertEquals("ALL", lastRequest(TOURS_AUTHORITY).getString("sync_mode"));
    }

}
