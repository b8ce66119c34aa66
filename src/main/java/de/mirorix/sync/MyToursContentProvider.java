/*
 * Serves tours held in a TourRepository through the ContentProvider interface, for the collection
 * URI ".../tour" and the item URI ".../tour/<id>". query turns Tour objects into in-memory
 * MatrixCursor rows, copying only the four known columns, while insert and update copy the same
 * four keys from ContentValues into a Tour. The selection argument is read as a plain keyword
 * ("planned", "recorded", "synchronized") rather than SQL, and selectionArgs and sortOrder are
 * ignored. store is created in onCreate, so every other method depends on that having run first.
 */
package de.mirorix.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.outdooractive.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 *
 * Content provider for "my tours", a collection of planned and recorded tours.
 *
 */
public class MyToursContentProvider extends ContentProvider {

    /**
     * Match codes: URI_TOURS for the bare "tour" path and URI_TOUR_ITEM for "tour/" followed by
     * exactly one id segment; anything else yields NO_MATCH and an exception.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int URI_TOURS = 1;
    private static final int URI_TOUR_ITEM = 2;

    static {
        URI_MATCHER.addURI("de.mirorix.alpregio.Murtal.mytourscontentprovider", "tour", URI_TOURS);
        URI_MATCHER.addURI("de.mirorix.alpregio.Murtal.mytourscontentprovider", "tour/*", URI_TOUR_ITEM);
    }

    private TourRepository store;

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; the repository is the only data source
        // for all later calls.
        store = new TourRepository(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result;
        switch (URI_MATCHER.match(uri)) {
            case URI_TOURS:
                // The selection string is passed as a keyword filter, not a SQL clause.
                result = queryTours(projection, selection);
                break;
            case URI_TOUR_ITEM:
                // segments.first is the id path segment; for ".../tour/abc" it is "abc".
                Pair<String, String> segments = parseUriSegments(uri);
                result = queryTourById(projection, segments.first);
                break;
            default:
                throw unsupportedUri(uri);
        }
        return result;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String result;
        switch (URI_MATCHER.match(uri)) {
            case URI_TOURS:
                result = "vnd.android.cursor.dir/vnd.de.mirorix.alpregio.Murtal.mytourscontentprovider.tour";
                break;
            case URI_TOUR_ITEM:
                result = "vnd.android.cursor.item/vnd.de.mirorix.alpregio.Murtal.mytourscontentprovider.tour";
                break;
            default:
                throw unsupportedUri(uri);
        }
        return result;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        Uri result;
        switch (URI_MATCHER.match(uri)) {
            case URI_TOURS:
                // Inserts are accepted only on the collection URI; the returned item URI ends with
                // the id that store.addTour gives back.
                String tourId = insertTour(contentValues);
                result = Uri.parse("content://de.mirorix.alpregio.Murtal.mytourscontentprovider/tour/" + tourId);
                break;
            default:
                throw unsupportedUri(uri);
        }
        return result;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int result;
        switch (URI_MATCHER.match(uri)) {
            case URI_TOURS:
                result = deleteTours(selection);
                break;
            case URI_TOUR_ITEM:
                Pair<String, String> segments = parseUriSegments(uri);
                result = deleteTour(segments.first);
                break;
            default:
                throw unsupportedUri(uri);
        }
        return result;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int result;
        // Segments are parsed before matching, but only item URIs get past the switch; the result
        // is 1 if the tour was found and updated, otherwise 0.
        Pair<String, String> segments = parseUriSegments(uri);
        switch (URI_MATCHER.match(uri)) {
            case URI_TOUR_ITEM:
                boolean ok = updateTour(segments.first, contentValues);
                result = ok ? 1 : 0;
                break;
            default:
                throw unsupportedUri(uri);
        }
        return result;
    }

    private RuntimeException unsupportedUri(Uri uri) {
        // Returns rather than throws, so each caller writes "throw unsupportedUri(uri)" and the
        // switch still compiles as exhaustive.
        return new RuntimeException("URI not supported by my tours content provider. " + (uri == null ? "URI is null" : uri.toString()));
    }

    private Cursor queryTours(String[] columns, String filter) {
        List<Tour> items = new ArrayList<>();
        // A null filter returns planned tours followed by recorded ones; "planned" or "recorded"
        // returns just that list, and any other string yields an empty cursor.
        if (filter == null || filter.equals("planned")) {
            items.addAll(store.getPlannedTours());
        }
        if (filter == null || filter.equals("recorded")) {
            items.addAll(store.getRecordedTours());
        }

        MatrixCursor result = new MatrixCursor(columns);
        for (Tour item : items) {
            result.addRow(projectRow(columns, item));
        }
        return result;
    }

    private Cursor queryTourById(String[] columns, String id) {
        MatrixCursor result = new MatrixCursor(columns);

        // Scans every stored tour and matches the id against both local and web id, so a row is
        // added for each tour matching either one.
        for (String tourId : store.getAllIds()) {
            Tour tour = store.getTour(tourId);
            if (tour != null && (StringUtil.isEqual(tour.getLocalId(), id) || StringUtil.isEqual(tour.getWebId(), id))) {
                result.addRow(projectRow(columns, tour));
            }
        }
        return result;
    }

    private String insertTour(ContentValues values) {
        Tour tour = new Tour();

        // Only keys present in the values are applied; absent keys leave the new Tour's defaults.
        if (values.containsKey("title")) {
            tour.setTitle(values.getAsString("title"));
        }
        if (values.containsKey("local_id")) {
            tour.setLocalId(values.getAsString("local_id"));
        }
        if (values.containsKey("web_id")) {
            tour.setWebId(values.getAsString("web_id"));
        }
        if (values.containsKey("sync_state")) {
            tour.setSyncState(values.getAsString("sync_state"));
        }

        return store.addTour(tour);
    }

    private boolean updateTour(String itemId, ContentValues values) {
        // Unlike queryTourById, the id is passed straight to store.getTour, with no scan over web
        // ids.
        Tour tour = store.getTour(itemId);
        if (tour != null) {
            if (values.containsKey("title")) {
                tour.setTitle(values.getAsString("title"));
            }
            if (values.containsKey("local_id")) {
                tour.setLocalId(values.getAsString("local_id"));
            }
            if (values.containsKey("web_id")) {
                tour.setWebId(values.getAsString("web_id"));
            }
            if (values.containsKey("sync_state")) {
                tour.setSyncState(values.getAsString("sync_state"));
            }
            // Fields are changed on the fetched object first, then handed back to the repository
            // in one call.
            store.updateTour(tour);
            return true;
        }
        return false;
    }

    private int deleteTours(String filter) {
        Set<String> itemIds = store.getAllIds();
        int deleted = 0;
        // Only the filter "synchronized" removes anything, and only synchronized tours; a null
        // filter throws on this call.
        if (filter.equals("synchronized")) {
            for (String itemId : itemIds) {
                Tour tour = store.getTour(itemId);
                if (tour != null && "synchronized".equals(tour.getSyncState())) {
                    // Each successful repository deletion counts as one toward the returned total.
                    deleted += deleteTour(itemId);
                }
            }
        }
        return deleted;
    }

    private int deleteTour(String itemId) {
        // Converts the repository's boolean into the 1 or 0 row count the ContentProvider contract
        // expects.
        return store.deleteTour(itemId) ? 1 : 0;
    }

    private Object[] projectRow(String[] columns, Tour tour) {
        // Unknown column names leave null at their position; for columns {"title","foo"} the row
        // is {title, null}.
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            switch (columns[i]) {
                case "title":
                    row[i] = tour.getTitle();
                    break;
                case "local_id":
                    row[i] = tour.getLocalId();
                    break;
                case "web_id":
                    row[i] = tour.getWebId();
                    break;
                case "sync_state":
                    row[i] = tour.getSyncState();
                    break;
            }
        }
        return row;
    }

    /**
     * Path segments of ".../tour/abc" are ["tour","abc"], so index 1 is the item id; when a
     * segment is missing its value stays "".
     */
    private static Pair<String, String> parseUriSegments(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String itemId = "";
        String filter = "";
        if (segments.size() > 1) {
            itemId = segments.get(1);
        }
        if (segments.size() > 3) {
            filter = segments.get(3);
        }
        return new Pair<>(itemId, filter);
    }

}
