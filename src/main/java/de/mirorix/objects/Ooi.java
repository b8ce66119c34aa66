package de.mirorix.objects;

import java.util.UUID;

/**
 *
 * An object of interest, known by a web id or, until the web store knows it, by a local id.
 *
 */
public class Ooi {

    private static final String LOCAL_ID_PREFIX = "local_";

    /**
     * @return A new id for an object made on this device.
     */
    public static String newLocalId() {
        // The result is "local_" followed by a random UUID.
        return LOCAL_ID_PREFIX + UUID.randomUUID();
    }

    /**
     * @return True for an id made on this device that the web store doesn't know yet.
     */
    public static boolean isLocalId(String id) {
        // Null is never local. Web ids are told apart only by lacking the prefix.
        return id != null && id.startsWith(LOCAL_ID_PREFIX);
    }

}
