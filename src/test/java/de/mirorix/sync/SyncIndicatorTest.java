/*
 * Checks that SyncIndicator mirrors the sync state in a spinner view and a status text and reports
 * it to a listener. A sync request on one authority, followed by SyncStatusService.changed, is
 * expected to show the animated spinner and the syncing text. Cancelling that request returns the
 * indicator to the idle text. stop is expected to unregister the observer, and a second test
 * expects the status view to be hidden when auto_sync is off.
 */
package de.mirorix.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.mirorix.application.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncIndicatorTest {

    /**
     * setup drives the activity through create, start and resume, so the views below can be built
     * with it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final View spinner = new View(activity);
    private final View statusView = new View(activity);
    private final TextView statusText = new TextView(activity);

    @Before
    public void setUp() {
        SyncStatusService.install();
    }

    @Test
    public void indicatorFollowsTheSyncState() throws Exception {
        SyncIndicator indicator = new SyncIndicator(activity);
        indicator.attachSpinner(spinner, true);
        indicator.attachStatusText(statusView, statusText);
        List<Boolean> heard = new ArrayList<>();
        indicator.setListener(heard::add);
        indicator.start();
        // Right after start the indicator is expected to show the idle state: the spinner gone and
        // the status text visible with "Synchronisiert".
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, statusView.getVisibility());
        assertEquals("Synchronisiert", statusText.getText().toString());

        Account account = AppSettings.getInstance().getAccount();
        // A request on any single authority is expected to be enough for the indicator to show
        // syncing.
        ContentResolver.requestSync(account, "de.mirorix.alpregio.Murtal.mypurchasescontentprovider", new Bundle());
        SyncStatusService.changed();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertNotNull(spinner.getAnimation());
        assertEquals("Synchronisieren...", statusText.getText().toString());

        ContentResolver.cancelSync(account, "de.mirorix.alpregio.Murtal.mypurchasescontentprovider");
        SyncStatusService.changed();
        assertEquals(View.GONE, spinner.getVisibility());
        assertNull(spinner.getAnimation());
        assertEquals("Synchronisiert", statusText.getText().toString());
        // The listener is expected to hear idle on start, then syncing, then idle again.
        assertEquals(List.of(false, true, false), heard);

        indicator.stop();
        // After stop, SyncStatusService is expected to hold no observers.
        assertEquals(0, SyncStatusService.observers.size());
    }

    @Test
    public void statusIsHiddenWithAutoSyncOff() {
        SyncHelperTest.setting("auto_sync", false);
        // This constructor takes one authority, and with auto_sync off the status view is expected
        // to be GONE as soon as it is attached, without calling start.
        new SyncIndicator(activity, "de.mirorix.alpregio.Murtal.mytourscontentprovider").attachStatusText(statusView, statusText);
        assertEquals(View.GONE, statusView.getVisibility());
    }

}
