/*
 * Stores tours as JSON strings in a private preferences file named "my_tours", keyed by local id,
 * so every key in that file is read as a tour id. addTour gives a tour a local id when it has none
 * and then writes it through updateTour. getTour parses the entry under a key back into a Tour
 * field by field. The planned and recorded lists both walk every key from getAllIds and split the
 * tours by whether their local id carries the prefix that Ooi.newLocalId produces.
 */
package de.mirorix.sync;

import android.content.Context;
import android.content.SharedPreferences;

import de.mirorix.objects.Ooi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 * Keeps my tours in the app's shared preferences, each under its local id.
 *
 */
public class TourRepository {

    private final SharedPreferences preferences;

    public TourRepository(Context context) {
        preferences = context.getSharedPreferences("my_tours", Context.MODE_PRIVATE);
    }

    /**
     * Stores a new tour, giving it a new local id when it has none.
     *
     * @return The tour's local id, under which it is stored.
     */
    public String addTour(Tour tour) {
        // A tour that arrives without a local id gets a fresh local one here, so getTours later
        // counts it as recorded.
        if (tour.getLocalId() == null) {
            tour.setLocalId(Ooi.newLocalId());
        }
        // updateTour overwrites any entry under the same key, so adding a tour whose local id is
        // already stored replaces that entry.
        updateTour(tour);
        return tour.getLocalId();
    }

    public Tour getTour(String id) {
        // A null result means no entry is stored under this id.
        String json = preferences.getString(id, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Tour tour = new Tour();
            // The null fallback gives null for a field that was null when stored, because
            // JSONObject.put removes the key when the value is null.
            tour.setTitle(object.optString("title", null));
            tour.setLocalId(object.optString("local_id", null));
            tour.setWebId(object.optString("web_id", null));
            tour.setSyncState(object.optString("sync_state", null));
            return tour;
        } catch (JSONException e) {
            // A malformed entry is not skipped; the exception reaches callers such as getTours and
            // ends the whole listing.
            throw new IllegalStateException("Stored tour " + id + " is unreadable", e);
        }
    }

    public void updateTour(Tour tour) {
        try {
            JSONObject object = new JSONObject();
            object.put("title", tour.getTitle());
            object.put("local_id", tour.getLocalId());
            object.put("web_id", tour.getWebId());
            object.put("sync_state", tour.getSyncState());
            // apply updates the in-memory preferences at once and writes to disk later, so a
            // getTour right after this sees the new value.
            preferences.edit().putString(tour.getLocalId(), object.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException("Tour " + tour.getLocalId() + " cannot be stored", e);
        }
    }

    public boolean deleteTour(String id) {
        if (!preferences.contains(id)) {
            return false;
        }
        preferences.edit().remove(id).apply();
        return true;
    }

    public Set<String> getAllIds() {
        // The keys are copied into a new set, so callers can change the result without touching
        // the preferences' own key set.
        return new HashSet<>(preferences.getAll().keySet());
    }

    public List<Tour> getPlannedTours() {
        return getTours(false);
    }

    public List<Tour> getRecordedTours() {
        return getTours(true);
    }

    /** A tour with a local id (made on this device) counts as recorded, any other as planned. */
    private List<Tour> getTours(boolean recorded) {
        List<Tour> tours = new ArrayList<>();
        for (String id : getAllIds()) {
            Tour tour = getTour(id);
            // For example, a tour stored under a "local_" id goes to getRecordedTours, and one
            // whose local id is a web id such as "w1" goes to getPlannedTours.
            if (Ooi.isLocalId(tour.getLocalId()) == recorded) {
                tours.add(tour);
            }
        }
        return tours;
    }

}
