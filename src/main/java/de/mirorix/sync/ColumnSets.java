package de.mirorix.sync;

/**
 *
 * The columns that the content providers serve for each kind of item.
 *
 */
public class ColumnSets {

    public static class TourColumns {
        /**
         * The order matters, because readers go by index: 0 is the title, 1 the local id, 2 the
         * web id and 3 the sync state.
         */
        public static final String[] COLUMNS = {"title", "local_id", "web_id", "sync_state"};
    }

    public static class BasketColumns {
        public static final String[] COLUMNS = {"local_id", "web_id", "sync_state", "content_ids", "new_content_ids", "removed_content_ids"};
    }

}
