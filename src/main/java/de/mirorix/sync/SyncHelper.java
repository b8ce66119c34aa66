/*
 * Static helper that manages the sync account and drives the Android sync framework for five
 * content provider authorities. enableAutoSync and disableAutoSync toggle each authority's
 * syncable flag and add or remove the AppSettings account, and both do nothing unless AppSettings
 * reports auto sync as enabled. requestManualSync flags a manual sync in AppSettings and then
 * requests a two-way sync per authority through requestSync. requestSync either issues a forced,
 * expedited request tagged with the mode or records the authority as pending. For manual syncs, a
 * one-shot status listener held in the static syncStatusHandle clears the manual flag once no
 * authority is active.
 */
package de.mirorix.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.os.Build;
import android.os.Bundle;

import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.util.Logger;
import de.mirorix.util.NetworkUtil;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * Provides methods for account and synchronization management.
 *
 */
public class SyncHelper {

    /**
     * Defines various synchronization modes.
     */
    public enum SyncMode {
        /**
         * The constant's name() travels as the "sync_mode" extra string, so renaming a constant
         * changes the value the sync receivers see.
         */
        LOCAL_TO_WEB, WEB_TO_LOCAL, ALL
    }

    /**
     * Non-null while the manual-sync status listener is registered; the listener itself resets it
     * to null when it unregisters.
     */
    private static Object syncStatusHandle = null;

    /**
     * Enables automatic background sync for all participating sync adapters.
     */
    public static void enableAutoSync() {
        if (AppSettings.getInstance().isAutoSyncEnabled()) {
            setSyncable("de.mirorix.alpregio.Murtal.basketcontentprovider", true);
            setSyncable("de.mirorix.alpregio.Murtal.mycommentscontentprovider", true);
            setSyncable("de.mirorix.alpregio.Murtal.myconditionscontentprovider", true);
            setSyncable("de.mirorix.alpregio.Murtal.mytourscontentprovider", true);
            setSyncable("de.mirorix.alpregio.Murtal.mypurchasescontentprovider", true);

            // Authorities are made syncable first; the account is then added with AccountManager.
            addAccount(MyApplication.getContext(), getAccount());
        }
    }

    /**
     * Disables automatic background sync for all participating sync adapters.
     */
    public static void disableAutoSync() {
        if (AppSettings.getInstance().isAutoSyncEnabled()) {
            setSyncable("de.mirorix.alpregio.Murtal.basketcontentprovider", false);
            setSyncable("de.mirorix.alpregio.Murtal.mycommentscontentprovider", false);
            setSyncable("de.mirorix.alpregio.Murtal.myconditionscontentprovider", false);
            setSyncable("de.mirorix.alpregio.Murtal.mytourscontentprovider", false);
            setSyncable("de.mirorix.alpregio.Murtal.mypurchasescontentprovider", false);

            // Pending syncs are cancelled per authority before the account is removed.
            removeAccount(MyApplication.getContext(), getAccount());
        }
    }

    /**
     * Triggers a manual background sync for all participating sync adapters
     * (two-way).
     */
    public static void requestManualSync() {
        // The flag is set before the requests because requestSync reads it to allow sync over
        // mobile data and to start the status watcher. All five requests share one timestamp, and
        // requestSync copies the bundle, so each request carries its own mode key.
        if (!isAnySyncing()) {
            AppSettings.getInstance().setManualSyncRequested(true);
            Bundle extras = new Bundle();
            extras.putLong("sync_start_timestamp", System.currentTimeMillis());
            requestSync(SyncMode.ALL, "de.mirorix.alpregio.Murtal.basketcontentprovider", extras);
            requestSync(SyncMode.ALL, "de.mirorix.alpregio.Murtal.mycommentscontentprovider", extras);
            requestSync(SyncMode.ALL, "de.mirorix.alpregio.Murtal.myconditionscontentprovider", extras);
            requestSync(SyncMode.ALL, "de.mirorix.alpregio.Murtal.mytourscontentprovider", extras);
            requestSync(SyncMode.ALL, "de.mirorix.alpregio.Murtal.mypurchasescontentprovider", extras);
        } else {
            Logger.debug(SyncHelper.class, "synchronizing still in progress");
        }
    }

    /**
     * Tells if a certain sync adapter is currently synchronizing.
     *
     * @param authority The authority identifying the sync adapter.
     * @return True if the adapter is busy, false otherwise.
     */
    public static boolean isSyncing(String authority) {
        // Wraps the single authority in a set so the shared check can be reused.
        Set<String> authorities = new HashSet<>();
        authorities.add(authority);
        return isAnySyncActive(authorities);
    }

    /**
     * Tells if any of the participating sync adapters is currently
     * synchronizing.
     *
     * @return True if any of the adapters is busy, false otherwise.
     */
    public static boolean isAnySyncing() {
        Set<String> authorities = new HashSet<>();
        authorities.add("de.mirorix.alpregio.Murtal.basketcontentprovider");
        authorities.add("de.mirorix.alpregio.Murtal.mycommentscontentprovider");
        authorities.add("de.mirorix.alpregio.Murtal.myconditionscontentprovider");
        authorities.add("de.mirorix.alpregio.Murtal.mytourscontentprovider");
        authorities.add("de.mirorix.alpregio.Murtal.mypurchasescontentprovider");
        return isAnySyncActive(authorities);
    }

    /**
     * Returns false when no account is configured; otherwise stops at the first authority whose
     * sync is active.
     */
    private static boolean isAnySyncActive(Set<String> authorities) {
        boolean active = false;
        Account account = getAccount();
        if (account != null) {
            for (String authority : authorities) {
                if (ContentResolver.isSyncActive(account, authority)) {
                    active = true;
                    break;
                }
            }
        }
        return active;
    }

    private static void watchSyncStatus() {
        // Registers at most one listener; repeated manual requests reuse the existing one.
        if (syncStatusHandle == null) {
            SyncStatusObserver observer = new SyncStatusObserver() {
                @Override
                public void onStatusChanged(int which) {
                    // Fires on any change in active sync state; once none of the five authorities
                    // is active, it clears the manual flag and unregisters itself.
                    if (!isAnySyncing()) {
                        AppSettings.getInstance().setManualSyncRequested(false);
                        if (syncStatusHandle != null) {
                            ContentResolver.removeStatusChangeListener(syncStatusHandle);
                            syncStatusHandle = null;
                        }
                    }
                }
            };
            syncStatusHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, observer);
        }
    }

    /**
     * Triggers synchronization of the specified sync mode
     *
     * @param mode The synchronization mode (local to web, web to local or two-way)
     * @param authority The authority of the sync adapter
     * @param extras An optional Bundle for additional sync options.
     */
    protected static void requestSync(SyncMode mode, String authority, Bundle extras) {
        // Read once, so the network check and the watcher decision use the same value.
        boolean manualSync = AppSettings.getInstance().isManualSyncRequested();
        // Requires auto sync and a connection, plus Wi-Fi, permission for mobile sync, or a manual
        // request. For example, on mobile data with mobile sync disallowed, an automatic request
        // is only marked pending, while a manual one is sent.
        if (AppSettings.getInstance().isAutoSyncEnabled() && NetworkUtil.isConnected()
                && (NetworkUtil.isWifiConnected() || AppSettings.getInstance().isMobileSyncAllowed() || manualSync)) {
            if (extras != null) {
                // Copying keeps per-request keys such as sync_mode out of the caller's bundle,
                // which requestManualSync reuses for five authorities.
                extras = new Bundle(extras);
            } else {
                extras = new Bundle();
            }
            // Force and expedited ask the framework to run now rather than wait for its own
            // scheduling.
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            extras.putString("sync_mode", mode.name());

            ContentResolver.requestSync(getAccount(), authority, extras);

            // Only manual syncs need the watcher, since only they set the flag it clears.
            if (manualSync) {
                watchSyncStatus();
            }
        } else {
            // Remember what's not synchronized
            AppSettings.getInstance().setSyncPending(authority, true);
        }
    }

    /**
     * Convenience overload that sends no extra options.
     */
    protected static void requestSync(SyncMode mode, String authority) {
        requestSync(mode, authority, null);
    }

    /**
     * Cancels any pending synchronization.
     */
    public static void cancelAllSync() {
        // A null authority cancels syncs for every authority of the account.
        ContentResolver.cancelSync(getAccount(), null);
    }

    private static void setSyncable(String authority, boolean active) {
        Account account = getAccount();
        // Running syncs are cancelled before the authority is marked not syncable.
        if (!active) {
            ContentResolver.cancelSync(account, authority);
        }
        // The framework's syncable value is an int: 1 enables and 0 disables.
        ContentResolver.setIsSyncable(account, authority, active ? 1 : 0);
    }

    private static Account getAccount() {
        return AppSettings.getInstance().getAccount();
    }

    private static void addAccount(Context context, Account account) {
        AccountManager accountManager = AccountManager.get(context);
        // Added with no password and no user data bundle.
        accountManager.addAccountExplicitly(account, null, null);
    }

    @SuppressLint("NewApi")
    private static void removeAccount(Context context, Account account) {
        AccountManager accountManager = AccountManager.get(context);
        // Below API 22 the three-argument removeAccount is used; from API 22 the four-argument
        // form taking an Activity is used, with null passed. The lint suppression covers the newer
        // call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            accountManager.removeAccount(account, null, null);
        } else {
            accountManager.removeAccount(account, null, null, null);
        }
    }

}
