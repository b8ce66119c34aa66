package de.mirorix.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 *
 * Base class for synchronizing the items of one content provider with the webserver.
 *
 */
public abstract class ContentSync {

    private final Context context;

    public ContentSync(Context context) {
        this.context = context;
    }

    protected abstract String getContentUri();

    protected abstract String[] getColumns();

    protected abstract SyncItem createItem();

    /**
     * @return The shared fields of the item as content values.
     */
    protected ContentValues toValues(SyncItem item) {
        ContentValues values = new ContentValues();
        values.put("local_id", item.getLocalId());
        values.put("web_id", item.getWebId());
        values.put("sync_state", item.getSyncState());
        return values;
    }

    /**
     * @return A new item with the shared fields of the cursor's current row.
     */
    protected SyncItem readItem(Cursor cursor) {
        SyncItem item = createItem();
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column.
        item.setLocalId(cursor.getString(cursor.getColumnIndexOrThrow("local_id")));
        item.setWebId(cursor.getString(cursor.getColumnIndexOrThrow("web_id")));
        item.setSyncState(cursor.getString(cursor.getColumnIndexOrThrow("sync_state")));
        return item;
    }

    /**
     * @return The values that queue an item which the store doesn't hold yet.
     */
    protected ContentValues newItemValues(String id) {
        ContentValues values = new ContentValues();
        values.put("local_id", id);
        // The web id stays unset. The state "new" sets the item apart from "modified" and
        // "synchronized" ones.
        values.put("sync_state", "new");
        return values;
    }

    /**
     * @param id A local or web id.
     * @return The item with that id, or null if there is none.
     */
    protected SyncItem findItem(String id) {
        // The id becomes the last path segment, e.g. ".../tour/w2", and the provider matches it
        // against the local or the web id. A null cursor yields null.
        Cursor cursor = context.getContentResolver().query(Uri.parse(getContentUri() + "/" + id), getColumns(), null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and an empty cursor gives null. The finally block closes
            // the cursor even when readItem throws.
            return cursor.moveToFirst() ? readItem(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds an item which the store doesn't hold yet.
     *
     * @param id The item's local or web id.
     * @param sync Whether to request a sync of the new item.
     */
    protected void queueItem(String id, boolean sync) {
        Uri uri = Uri.parse(getContentUri());
        context.getContentResolver().insert(uri, newItemValues(id));
        if (sync) {
            // The authority comes from the content URI, so the sync targets the provider that took
            // the insert.
            SyncHelper.requestSync(SyncHelper.SyncMode.LOCAL_TO_WEB, uri.getAuthority());
        }
    }

    /**
     * Writes a changed item, marking a synchronized one as modified, and requests its sync.
     */
    protected void updateItem(SyncItem item) {
        // Only synchronized items become modified. A "new" item keeps its state.
        if ("synchronized".equals(item.getSyncState())) {
            item.setSyncState("modified");
        }
        // The row is addressed by its local id, not its web id.
        Uri uri = Uri.parse(getContentUri() + "/" + item.getLocalId());
        context.getContentResolver().update(uri, toValues(item), null, null);
        // A sync is requested on every update, whether or not anything changed.
        SyncHelper.requestSync(SyncHelper.SyncMode.LOCAL_TO_WEB, uri.getAuthority());
    }

    /**
     * Requests a two-way sync of everything of the request's authority.
     */
    protected void startSync(AuthorityRequest request) {
        SyncHelper.requestSync(SyncHelper.SyncMode.ALL, request.getAuthority());
    }

}
