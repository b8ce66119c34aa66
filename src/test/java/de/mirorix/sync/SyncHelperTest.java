/*
 * Tests SyncHelper's control of Android sync under Robolectric. It covers enabling and disabling
 * auto sync for the app account and its five authorities, and the auto_sync, mobile_sync and
 * manual_sync_requested preferences. It also checks how manual and plain sync requests depend on
 * the network type. The helpers set the shadow network, write preferences synchronously and read
 * the extras of the last sync request from ShadowContentResolver. setUp installs SyncStatusService
 * and clears SyncHelper's static syncStatusHandle, so each test starts without a handle left from
 * an earlier one.
 */
package de.mirorix.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.ContentResolver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import de.mirorix.application.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SyncHelperTest {

    static final String TOURS_AUTHORITY = "de.mirorix.alpregio.Murtal.mytourscontentprovider";
    /**
     * The five authorities the tests expect SyncHelper to cover; the first one supplies the
     * reference timestamp in the manual sync test.
     */
    static final String[] AUTHORITIES = {"de.mirorix.alpregio.Murtal.basketcontentprovider",
            "de.mirorix.alpregio.Murtal.mycommentscontentprovider", "de.mirorix.alpregio.Murtal.myconditionscontentprovider",
            TOURS_AUTHORITY, "de.mirorix.alpregio.Murtal.mypurchasescontentprovider"};

    private final Account account = AppSettings.getInstance().getAccount();

    /** Connects the device to a network of the given type, or none for null. */
    static void network(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is created CONNECTED with the given type, so NetworkUtil.isConnected is true
        // and isWifiConnected is true only for TYPE_WIFI. A null type leaves no active network.
        shadowOf(manager).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void setting(String key, boolean value) {
        // commit stores the value synchronously, before the code under test reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    /** The extras of the last sync request for the authority, or null if none is active. */
    static Bundle lastRequest(String authority) {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(AppSettings.getInstance().getAccount(), authority);
        // A status whose request count is 0 is treated the same as no status, meaning no active
        // request.
        return status == null || status.syncRequests == 0 ? null : status.syncExtras;
    }

    @Before
    public void setUp() {
        SyncStatusService.install();
        // syncStatusHandle is a static field, so it is reset by reflection to keep one test's
        // value from carrying into the next.
        ReflectionHelpers.setStaticField(SyncHelper.class, "syncStatusHandle", null);
    }

    @Test
    public void enableAndDisableAutoSync() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        SyncHelper.enableAutoSync();
        for (String authority : AUTHORITIES) {
            // getIsSyncable returns 1 for a syncable authority and 0 for one that has been made
            // not syncable.
            assertEquals(1, ContentResolver.getIsSyncable(account, authority));
        }
        // Enabling is also expected to add the single app account to the AccountManager, and
        // disabling to remove it again.
        assertArrayEquals(new Account[] {account}, accounts.getAccountsByType("de.mirorix.alpregio.Murtal"));

        SyncHelper.disableAutoSync();
        for (String authority : AUTHORITIES) {
            assertEquals(0, ContentResolver.getIsSyncable(account, authority));
        }
        assertEquals(0, accounts.getAccountsByType("de.mirorix.alpregio.Murtal").length);
    }

    @Test
    public void autoSyncOffInSettingsChangesNothing() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        setting("auto_sync", false);
        SyncHelper.enableAutoSync();
        // -1 is getIsSyncable's value for an authority that was never set, so with auto_sync false
        // enableAutoSync changes neither syncability nor accounts.
        assertEquals(-1, ContentResolver.getIsSyncable(account, TOURS_AUTHORITY));
        assertEquals(0, accounts.getAccounts().length);

        setting("auto_sync", true);
        SyncHelper.enableAutoSync();
        setting("auto_sync", false);
        // With auto_sync false, disableAutoSync also leaves the earlier enabled state in place,
        // and a manual sync then issues no request.
        SyncHelper.disableAutoSync();
        assertEquals(1, ContentResolver.getIsSyncable(account, TOURS_AUTHORITY));
        assertEquals(1, accounts.getAccounts().length);
        SyncHelper.requestManualSync();
        assertNull(lastRequest(TOURS_AUTHORITY));
    }

    @Test
    public void manualSyncOnWifiRequestsAllAuthoritiesOnce() {
        network(ConnectivityManager.TYPE_WIFI);
        assertFalse(SyncHelper.isAnySyncing());
        SyncHelper.requestManualSync();

        // Every authority is expected to carry the same sync_start_timestamp as the first one.
        long timestamp = lastRequest(AUTHORITIES[0]).getLong("sync_start_timestamp");
        for (String authority : AUTHORITIES) {
            Bundle extras = lastRequest(authority);
            // A manual sync is expected to be forced and expedited, in mode "ALL", for each
            // authority.
            assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_FORCE));
            assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED));
            assertEquals("ALL", extras.getString("sync_mode"));
            assertEquals(timestamp, extras.getLong("sync_start_timestamp"));
            assertTrue(SyncHelper.isSyncing(authority));
        }
        assertTrue(SyncHelper.isAnySyncing());

        // A second request while syncing is skipped.
        SyncHelper.requestManualSync();
        // The count stays at 1 because isAnySyncing is already true when the second manual request
        // is made.
        assertEquals(1, ShadowContentResolver.getStatus(account, TOURS_AUTHORITY).syncRequests);
    }

    @Test
    public void manualSyncOnMobileDataIsWatchedUntilIdle() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        SyncHelper.requestManualSync();
        // On mobile data without the mobile_sync setting, a manual sync is still requested and
        // manual_sync_requested is set to true.
        assertNotNull(lastRequest(TOURS_AUTHORITY));
        assertTrue(AppSettings.getInstance().isManualSyncRequested());

        // One observer is expected to be registered to watch the sync state until every authority
        // is idle.
        assertEquals(1, SyncStatusService.observers.size());
        ContentResolver.cancelSync(account, TOURS_AUTHORITY);
        SyncStatusService.changed();
        // The flag stays set while the other authorities still have active requests.
        assertTrue(AppSettings.getInstance().isManualSyncRequested());

        for (String authority : AUTHORITIES) {
            ContentResolver.cancelSync(account, authority);
        }
        SyncStatusService.changed();
        // Once the last authority is cancelled and the change is reported, the flag is cleared and
        // the observer is removed.
        assertFalse(AppSettings.getInstance().isManualSyncRequested());
        assertEquals(0, SyncStatusService.observers.size());
    }

    @Test
    public void syncWithoutManualRequestNeedsWifiOrMobileSetting() {
        network(ConnectivityManager.TYPE_MOBILE);
        SyncHelper.requestSync(SyncHelper.SyncMode.ALL, TOURS_AUTHORITY);
        // Without a manual request, mobile data is not enough: the first request is dropped, and
        // the second one, made with mobile_sync true, goes through.
        assertNull(lastRequest(TOURS_AUTHORITY));

        setting("mobile_sync", true);
        SyncHelper.requestSync(SyncHelper.SyncMode.ALL, TOURS_AUTHORITY);
        assertEquals("ALL", lastRequest(TOURS_AUTHORITY).getString("sync_mode"));
    }

    @Test
    public void manualSyncOfflineMarksEachAuthorityPending() {
        // With no network, no request is issued, and each authority is marked pending, so its
        // status text changes from "Synchronisiert" to "Synchronisierung ausstehend".
        network(null);
        Context context = RuntimeEnvironment.getApplication();
        for (String authority : AUTHORITIES) {
            assertEquals("Synchronisiert", AppSettings.getInstance().getSyncStatusText(context, java.util.List.of(authority)));
        }
        SyncHelper.requestManualSync();
        for (String authority : AUTHORITIES) {
            assertNull(lastRequest(authority));
            assertEquals("Synchronisierung ausstehend", AppSettings.getInstance().getSyncStatusText(context, java.util.List.of(authority)));
        }
    }

}
