package de.mirorix.sync;

/**
 *
 * The basket, holding the ids of its contents and of the ones added or removed since the last sync.
 *
 */
public class Basket extends SyncItem {

    /**
     * The id lists are plain strings. BasketSyncTest stores comma-separated ids such as "1,2".
     */
    private String contentIds;
    /**
     * Ids added since the last sync.
     */
    private String newContentIds;
    /**
     * Ids removed since the last sync.
     */
    private String removedContentIds;

    public String getContentIds() {
        return contentIds;
    }

    public void setContentIds(String contentIds) {
        this.contentIds = contentIds;
    }

    public String getNewContentIds() {
        return newContentIds;
    }

    public void setNewContentIds(String newContentIds) {
        this.newContentIds = newContentIds;
    }

    public String getRemovedContentIds() {
        return removedContentIds;
    }

    public void setRemovedContentIds(String removedContentIds) {
        this.removedContentIds = removedContentIds;
    }

}
