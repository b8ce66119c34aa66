/*
 * Exercises the tour content provider through the ContentResolver under Robolectric: inserts with
 * and without a web id, queries of all tours or of one by id, the selection strings "planned",
 * "recorded" and others, updates, deletes and the MIME types. Rows are compared as space-joined
 * strings of the four tour columns, so a null column appears as the word "null". One test builds a
 * second provider instance and expects a tour inserted through the resolver to be found through
 * it.
 */
package de.mirorix.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import de.mirorix.objects.Ooi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyToursContentProviderTest {

    static final String TOURS = "content://de.mirorix.alpregio.Murtal.mytourscontentprovider/tour";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * With a web id the tour is inserted with local_id equal to it, which makes it planned.
     * Without one the provider is expected to assign a local id, which the tests read from the
     * last path segment of the returned URI.
     */
    private Uri insert(String title, String webId) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        if (webId != null) {
            values.put("web_id", webId);
            values.put("local_id", webId);
        }
        return resolver.insert(Uri.parse(TOURS), values);
    }

    /** Each row as "title local_id web_id sync_state". */
    static List<String> rows(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            // The indices match ColumnSets.TourColumns.COLUMNS (title, local_id, web_id,
            // sync_state), and string concatenation turns a null column into "null".
            rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3));
        }
        // The cursor it was given is closed here, so callers must not use it afterwards.
        cursor.close();
        return rows;
    }

    static List<String> query(ContentResolver resolver, String uri, String selection) {
        return rows(resolver.query(Uri.parse(uri), ColumnSets.TourColumns.COLUMNS, selection, null, null));
    }

    @Test
    public void insertQueryUpdateDeleteThroughResolver() {
        insert("Planned", "w1");
        Uri recorded = insert("Recorded", null);
        String localId = recorded.getLastPathSegment();
        assertTrue(Ooi.isLocalId(localId));

        List<String> all = query(resolver, TOURS, null);
        // Rows are expected in insertion order. Neither insert sets a sync state, which is why
        // each row ends in null.
        assertEquals(List.of("Planned w1 w1 null", "Recorded " + localId + " null null"), all);
        assertEquals(List.of("Planned w1 w1 null"), query(resolver, TOURS, "planned"));
        assertEquals(List.of("Recorded " + localId + " null null"), query(resolver, TOURS, "recorded"));
        // A selection other than "planned" or "recorded" is expected to match no rows, not all of
        // them.
        assertEquals(List.of(), query(resolver, TOURS, "other"));
        assertEquals(List.of("Recorded " + localId + " null null"), query(resolver, recorded.toString(), null));

        ContentValues title = new ContentValues();
        title.put("title", "Renamed");
        assertEquals(1, resolver.update(recorded, title, null, null));
        // Updating an unknown id is expected to return 0 rather than throw.
        assertEquals(0, resolver.update(Uri.parse(TOURS + "/unknown"), title, null, null));
        assertEquals(List.of("Renamed " + localId + " null null"), query(resolver, recorded.toString(), null));

        assertEquals(1, resolver.delete(recorded, null, null));
        // A second delete of the same URI is expected to find nothing and return 0.
        assertEquals(0, resolver.delete(recorded, null, null));
        assertEquals(List.of("Planned w1 w1 null"), query(resolver, TOURS, null));
    }

    @Test
    public void tourIsFoundByWebIdAndSurvivesANewProvider() {
        ContentValues values = new ContentValues();
        values.put("local_id", "local_x");
        values.put("web_id", "w2");
        values.put("sync_state", "synchronized");
        resolver.insert(Uri.parse(TOURS), values);

        // setupContentProvider creates a fresh provider instance, and the test queries it directly
        // by the web id "w2".
        MyToursContentProvider provider = Robolectric.setupContentProvider(MyToursContentProvider.class);
        Cursor cursor = provider.query(Uri.parse(TOURS + "/w2"), ColumnSets.TourColumns.COLUMNS, null, null, null);
        // No title was inserted, so the title column reads as null.
        assertEquals(List.of("null local_x w2 synchronized"), rows(cursor));
    }

    @Test
    public void deleteSynchronizedRemovesOnlySynchronizedToursAndCountsThem() {
        Uri synced = insert("One", "w1");
        Uri unsynced = insert("Two", null);
        ContentValues state = new ContentValues();
        state.put("sync_state", "synchronized");
        resolver.update(synced, state, null, null);
        // The selection "synchronized" on the table URI deletes only rows in that state and
        // returns their count: 1 here, then 0 once none are left.
        assertEquals(1, resolver.delete(Uri.parse(TOURS), "synchronized", null));
        assertEquals(List.of("Two " + unsynced.getLastPathSegment() + " null null"), query(resolver, TOURS, null));
        assertEquals(0, resolver.delete(Uri.parse(TOURS), "synchronized", null));
    }

    @Test
    public void typesAndUnsupportedUri() {
        // The dir type is expected for the table URI and the item type for any URI with an id
        // segment, whether or not that id is stored.
        assertEquals("vnd.android.cursor.dir/vnd.de.mirorix.alpregio.Murtal.mytourscontentprovider.tour",
                resolver.getType(Uri.parse(TOURS)));
        assertEquals("vnd.android.cursor.item/vnd.de.mirorix.alpregio.Murtal.mytourscontentprovider.tour",
                resolver.getType(Uri.parse(TOURS + "/w1")));
        Uri basket = Uri.parse("content://de.mirorix.alpregio.Murtal.mytourscontentprovider/basket");
        try {
            resolver.delete(basket, null, null);
            fail();
        } catch (RuntimeException e) {
            // A path the provider does not serve is expected to fail with a RuntimeException whose
            // message ends with the URI.
            assertEquals("URI not supported by my tours content provider. " + basket, e.getMessage());
        }
    }

}
