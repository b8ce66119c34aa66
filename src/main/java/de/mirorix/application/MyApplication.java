package de.mirorix.application;

import android.app.Application;
import android.content.Context;

/**
 *
 * The application, which keeps its context for classes that have none at hand.
 *
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate runs, so getContext returns null before that.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the application context rather than an activity's, so it outlives every activity.
        context = getApplicationContext();
    }

    /**
     * @return The application context, set when the application is created.
     */
    public static Context getContext() {
        return context;
    }

}
