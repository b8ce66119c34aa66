package de.mirorix.sync;

/**
 *
 * A planned or recorded tour.
 *
 */
public class Tour extends SyncItem {

    /**
     * May be null. The repository stores and reads back a null title as null.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
