/*
 * Checks BasketSync's mapping between cursor rows and Basket items under Robolectric. A complete
 * row is read into all six fields and then turned back into content values. A row that lacks one
 * column must be rejected, and findItem must find nothing.
 */
package de.mirorix.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasketSyncTest {

    private final BasketSync sync = new BasketSync(RuntimeEnvironment.getApplication());

    @Test
    public void basketRowIsReadAndWritten() {
        MatrixCursor cursor = new MatrixCursor(ColumnSets.BasketColumns.COLUMNS);
        // The values follow the order of BasketColumns.COLUMNS, from local_id through
        // removed_content_ids.
        cursor.addRow(new Object[] {"local_b", "b1", "modified", "1,2", "2", "3"});
        cursor.moveToFirst();
        Basket basket = (Basket) sync.readItem(cursor);
        assertEquals("local_b b1 modified 1,2 2 3", basket.getLocalId() + " " + basket.getWebId() + " " + basket.getSyncState()
                + " " + basket.getContentIds() + " " + basket.getNewContentIds() + " " + basket.getRemovedContentIds());

        ContentValues values = sync.toValues(basket);
        // The test expects four values: the three shared fields that ContentSync.toValues puts,
        // plus content_ids, with no entries for the new or removed id lists.
        assertEquals(4, values.size());
        assertEquals("local_b", values.getAsString("local_id"));
        assertEquals("b1", values.getAsString("web_id"));
        assertEquals("modified", values.getAsString("sync_state"));
        assertEquals("1,2", values.getAsString("content_ids"));
    }

    @Test
    public void missingColumnFailsAndMissingProviderFindsNothing() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"local_id", "web_id", "sync_state", "content_ids", "new_content_ids"});
        cursor.addRow(new Object[] {"local_b", "b1", "new", "1", "1"});
        cursor.moveToFirst();
        try {
            // The expected IllegalArgumentException is what Cursor.getColumnIndexOrThrow throws
            // for a column name the cursor does not have.
            sync.readItem(cursor);
            fail();
        } catch (IllegalArgumentException expected) {
            // removed_content_ids is missing
        }
        // ContentSync.findItem returns null both for a null cursor and for a cursor with no first
        // row, and the test expects null here.
        assertNull(sync.findItem("local_b"));
    }

}
