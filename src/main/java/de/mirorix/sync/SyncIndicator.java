package de.mirorix.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import de.mirorix.alpregio.Murtal.R;
import de.mirorix.application.AppSettings;

import java.util.ArrayList;

/**
 *
 * Subscribes to the sync adapter stack and notifies an optional listener.
 *
 */
public class SyncIndicator {

    private Context context;

    private ArrayList<String> authorities;
    private SyncStatusObserver statusObserver;
    private Object syncHandle;

    private View spinnerView;
    private RotateAnimation spinnerAnimation;

    private View statusView;
    private TextView statusText;

    private SyncListener listener;

    /**
     * Called when synchronization state changes.
     */
    public interface SyncListener {
        void onSyncChanged(boolean syncing);
    }

    /**
     * Creates sync indicator for participating sync adapters.
     *
     * @param activity The activity whose UI thread receives the updates.
     */
    public SyncIndicator(final Activity activity) {
        // The default set of monitored authorities is the same five that SyncHelper enables and
        // syncs.
        this(activity, "de.mirorix.alpregio.Murtal.basketcontentprovider");
        addAuthority("de.mirorix.alpregio.Murtal.mytourscontentprovider");
        addAuthority("de.mirorix.alpregio.Murtal.mycommentscontentprovider");
        addAuthority("de.mirorix.alpregio.Murtal.myconditionscontentprovider");
        addAuthority("de.mirorix.alpregio.Murtal.mypurchasescontentprovider");
    }

    /**
     * Creates sync indicator for a specific sync adapter.
     *
     * @param activity The activity whose UI thread receives the updates.
     * @param authority The authority of the desired synchronization.
     */
    public SyncIndicator(final Activity activity, final String authority) {
        this.context = activity;

        authorities = new ArrayList<>();
        addAuthority(authority);

        // Sync status callbacks do not arrive on the UI thread, so view changes are posted to the
        // activity.
        statusObserver = new SyncStatusObserver() {
            @Override
            public void onStatusChanged(int which) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean syncing = false;
                        // The indicator counts as syncing if any monitored authority is active.
                        for (String authority : authorities) {
                            if (SyncHelper.isSyncing(authority)) {
                                syncing = true;
                                break;
                            }
                        }
                        setSpinnerVisible(syncing);
                        updateStatusText(syncing);
                        if (listener != null)
                            listener.onSyncChanged(syncing);
                    }
                });
            }
        };
    }

    /**
     * Adds an authority for monitoring.
     *
     * @param authority A sync adapter's authority.
     */
    public void addAuthority(String authority) {
        authorities.add(authority);
    }

    /**
     * Attaches a spinner view to this indicator. The spinner will now be
     * automatically set to visible/invisible depending on the sync adapter
     * state. If an animation is specified, the spinner will continuously spin
     * until sync is inactive.
     *
     * @param view The spinner view.
     * @param withAnim Whether or not to animate the view.
     */
    public void attachSpinner(View view, boolean withAnim) {
        this.spinnerView = view;
        if (withAnim) {
            int centerType = RotateAnimation.RELATIVE_TO_SELF;
            float centerPosition = 0.5f;
            // Pivots at the view's centre (0.5 relative to itself), one full turn every 2.5
            // seconds, repeating at a steady speed.
            this.spinnerAnimation = new RotateAnimation(0.0f, 360.0f, centerType, centerPosition, centerType, centerPosition);
            this.spinnerAnimation.setDuration(2500L);
            this.spinnerAnimation.setRepeatCount(Animation.INFINITE);
            this.spinnerAnimation.setInterpolator(new LinearInterpolator());
        }
        // The spinner starts hidden until the first status callback says otherwise.
        setSpinnerVisible(false);
    }

    /**
     * Attaches the status text view to this indicator. The status view is
     * shown or hidden according to the auto sync configuration.
     *
     * @param statusView The status container view.
     * @param statusText The status text view to show a friendly status message.
     */
    public void attachStatusText(View statusView, TextView statusText) {
        this.statusView = statusView;
        this.statusText = statusText;
        // Shows the idle status right away so the view is correct before start() is called.
        updateStatusText(false);
    }

    /**
     * Sets a listener which is being notified on sync adapter state changes.
     *
     * @param listener The state change listener.
     */
    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    /**
     * Registers the status change observer according to the list of
     * participating authorities. Additionally, an explicit first notification is
     * sent in order to set the spinner's initial visibility.
     */
    public void start() {
        // The first notification is sent by hand because registering the listener does not report
        // the current state.
        statusObserver.onStatusChanged(0);
        // Only changes to the active state are observed; stop() must be called to release this
        // handle.
        syncHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, statusObserver);
    }

    /**
     * Deregisters the status change observer.
     */
    public void stop() {
        // The null check makes repeated stop() calls harmless.
        if (syncHandle != null) {
            ContentResolver.removeStatusChangeListener(syncHandle);
            syncHandle = null;
        }
    }

    private void setSpinnerVisible(boolean visible) {
        if (spinnerView != null) {
            if (visible) {
                // The animation is only attached when none is present, so repeated callbacks while
                // syncing do not restart it.
                if (spinnerAnimation != null && spinnerView.getAnimation() == null) {
                    spinnerView.setAnimation(spinnerAnimation);
                }
                spinnerView.setVisibility(View.VISIBLE);
            } else {
                spinnerView.setVisibility(View.GONE);
                if (spinnerAnimation != null) {
                    spinnerView.setAnimation(null);
                }
            }
        }
    }

    private void updateStatusText(boolean syncing) {
        if (statusText != null) {
            boolean autoSync = AppSettings.getInstance().isAutoSyncEnabled();
            // Reading statusView here assumes that attachStatusText set it together with
            // statusText.
            statusView.setVisibility(autoSync ? View.VISIBLE : View.GONE);
            if (autoSync) {
                if (syncing) {
                    statusText.setText(context.getString(R.string.Synchronisieren) + "...");
                } else {
                    statusText.setText(AppSettings.getInstance().getSyncStatusText(context, authorities));
                }
            }
        }
    }

}
