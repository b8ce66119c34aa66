package de.mirorix.application;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.mirorix.alpregio.Murtal.R;

import java.util.List;

/**
 *
 * The app's settings, kept in its default shared preferences.
 *
 */
public class AppSettings {

    /**
     * Eager singleton with no fields of its own; every getter reads the preferences again, so
     * changes show up at once.
     */
    private static final AppSettings INSTANCE = new AppSettings();

    private static final String SYNC_PENDING_PREFIX = "sync_pending_";

    private static final Account ACCOUNT = new Account("Murtal", "de.mirorix.alpregio.Murtal");

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPreferences() {
        // Reads through MyApplication's context, which stays null until MyApplication.onCreate has
        // run.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
    }

    public boolean isAutoSyncEnabled() {
        // An auto sync setting that was never written counts as on, while a mobile sync setting
        // that was never written counts as off.
        return getPreferences().getBoolean("auto_sync", true);
    }

    public boolean isMobileSyncAllowed() {
        return getPreferences().getBoolean("mobile_sync", false);
    }

    public boolean isManualSyncRequested() {
        return getPreferences().getBoolean("manual_sync_requested", false);
    }

    public void setManualSyncRequested(boolean requested) {
        getPreferences().edit().putBoolean("manual_sync_requested", requested).apply();
    }

    /**
     * Remembers whether an authority has changes that are not synchronized yet.
     */
    public void setSyncPending(String authority, boolean pending) {
        // One key per authority, e.g. "sync_pending_" followed by the provider authority.
        getPreferences().edit().putBoolean(SYNC_PENDING_PREFIX + authority, pending).apply();
    }

    /**
     * @return The account that all sync adapters of the app sync with.
     */
    public Account getAccount() {
        return ACCOUNT;
    }

    /**
     * @return The idle status text: pending when any of the authorities is pending, else synchronized.
     */
    public String getSyncStatusText(Context context, List<String> authorities) {
        SharedPreferences preferences = getPreferences();
        for (String authority : authorities) {
            // An authority that was never marked counts as not pending.
            if (preferences.getBoolean(SYNC_PENDING_PREFIX + authority, false)) {
                return context.getString(R.string.Synchronisierung_ausstehend);
            }
        }
        return context.getString(R.string.Synchronisiert);
    }

}
