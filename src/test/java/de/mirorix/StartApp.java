/*
 * Runs its single test through JUnit from a main method, so the app can be started under
 * Robolectric without a separate test runner. The test prints the application class, the tour
 * provider's MIME type and each tour row. The trace of each failure goes to standard error.
 */
package de.mirorix;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.mirorix.sync.ColumnSets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its manifest under Robolectric, the Android host here, and prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Context application = RuntimeEnvironment.getApplication();
        ContentResolver resolver = application.getContentResolver();
        Uri tours = Uri.parse("content://de.mirorix.alpregio.Murtal.mytourscontentprovider/tour");
        System.out.println("Application: " + application.getClass().getName());
        System.out.println("Tours provider type: " + resolver.getType(tours));
        try (Cursor cursor = resolver.query(tours, ColumnSets.TourColumns.COLUMNS, null, null, null)) {
            System.out.println("Tours held: " + cursor.getCount());
            while (cursor.moveToNext()) {
                // The indices follow ColumnSets.TourColumns.COLUMNS, so each row prints local id,
                // then the quoted title, then the sync state.
                System.out.println("  " + cursor.getString(1) + " \"" + cursor.getString(0) + "\" " + cursor.getString(3));
            }
        }
    }

}
