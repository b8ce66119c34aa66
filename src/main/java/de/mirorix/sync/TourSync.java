package de.mirorix.sync;

import android.content.ContentValues;
import android.content.Context;

import de.mirorix.objects.Ooi;

/**
 *
 * Class for performing synchronization with the webserver for my tours.
 *
 */
public class TourSync extends ContentSync {

    /**
     * Creates a new tour sync handler.
     *
     * @param context The context of this application.
     */
    public TourSync(Context context) {
        super(context);
    }

    @Override
    protected String getContentUri() {
        // Same authority and "tour" path that MyToursContentProvider matches as its collection
        // URI.
        return "content://de.mirorix.alpregio.Murtal.mytourscontentprovider/tour";
    }

    @Override
    protected String[] getColumns() {
        return ColumnSets.TourColumns.COLUMNS;
    }

    @Override
    protected SyncItem createItem() {
        return createTour();
    }

    protected Tour createTour() {
        return new Tour();
    }

    /**
     * Triggers a global sync of all tours.
     */
    public void syncAll() {
        super.startSync(new AuthorityRequest("de.mirorix.alpregio.Murtal.mytourscontentprovider"));
    }

    @Override
    protected ContentValues newItemValues(String ooiId) {
        ContentValues values = new ContentValues();
        values.put("local_id", ooiId);
        // A non-local id already exists on the web, so it is stored as both ids and marked
        // modified; a local id has no web counterpart yet and is marked new.
        if (!Ooi.isLocalId(ooiId)) {
            // Send a non-local id to web store
            values.put("web_id", ooiId);
            values.put("sync_state", "modified");
        } else {
            // Create local tour in web store
            values.put("sync_state", "new");
        }
        return values;
    }

    /**
     * Triggers a sync of a specific tour.
     *
     * @param tourId A local or web id for the related tour.
     */
    public void syncTour(String tourId) {
        // An unknown id is queued as a new item; a known tour is updated in place.
        Tour tour = (Tour) findItem(tourId);
        if (tour == null) {
            queueItem(tourId, true);
        } else {
            updateItem(tour);
        }
    }

}
