package de.mirorix.util;

import android.util.Log;

/**
 *
 * Writes log messages tagged with the calling class.
 *
 */
public class Logger {

    public static void debug(Class<?> source, String message) {
        // Tags each message with the simple class name, e.g. "TourRepository".
        Log.d(source.getSimpleName(), message);
    }

}
