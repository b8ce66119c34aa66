package de.mirorix.sync;

/**
 *
 * An item that is synchronized with the webserver, known by its local and web id.
 *
 */
public abstract class SyncItem {

    private String localId;
    private String webId;
    /**
     * One of "new", "modified" or "synchronized", or null when never set.
     */
    private String syncState;

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getWebId() {
        return webId;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    public String getSyncState() {
        return syncState;
    }

    public void setSyncState(String syncState) {
        this.syncState = syncState;
    }

}
