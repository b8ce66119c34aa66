package de.mirorix.sync;

/**
 *
 * A request to synchronize everything of one sync adapter.
 *
 */
public class AuthorityRequest {

    /**
     * The content provider authority that the sync request is made for.
     */
    private final String authority;

    public AuthorityRequest(String authority) {
        this.authority = authority;
    }

    public String getAuthority() {
        return authority;
    }

}
