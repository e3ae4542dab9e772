package net.quaritor.mobicontrol.featurecontrol;

import android.content.Context;
import android.net.Uri;

import java.util.Timer;
import java.util.TimerTask;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.TimedValueCache;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides template method for features
 *
 */
public abstract class PreferenceFeature extends SettingsBooleanFeature {

    private static final Logger LOGGER = LoggerFactory.getLogger(PreferenceFeature.class);

    /**
     * Base for a boolean feature that turns a device preference off while the feature is on. The
     * preference's earlier state is restored when the feature is turned off.
     */
    private final Context appContext;
    private final TimedValueCache toaster;
    private final SettingsObserverRegistry observerHelper;
    private boolean preferenceEnabled;
    private PreferenceObserver preferenceObserver;
    private Uri observedUri;
    protected boolean enabled;
    private boolean observerRegistered;
    private Timer pollTimer;
    private boolean pollingStarted;

    /**
     * Constructs PreferenceFeature
     * @param context context
     * @param settingsStorage settings storage
     * @param name name
     * @param toaster toaster
     * @param withObserver true if for this feature preference have to be observed for
     * @param observerHelper observerHelper instance
     */
    protected PreferenceFeature(
            final Context context,
            final SettingsStorage settingsStorage,
            final String name,
            final TimedValueCache toaster,
            final boolean withObserver,
            final SettingsObserverRegistry observerHelper) {
        super(settingsStorage, DeviceFeature.createKey(name));
        this.appContext = context;
        this.toaster = toaster;
        this.preferenceEnabled = false;
        this.observerHelper = observerHelper;
        // Without an observer here, registerPreferenceObserver does nothing until
        // setPreferenceObserver or attachObserver supplies one.
        if(withObserver) {
            this.preferenceObserver = new PreferenceObserver(this, toaster);
        }
    }

    protected Context getContext() {
        return appContext;
    }

    protected void registerPreferenceObserver() {
        // observerRegistered prevents a second registration of the same observer.
        if(preferenceObserver != null && !observerRegistered){
            // A null observed URI makes the registry watch all of System and Secure, plus the
            // fallback URI when one is given.
            observerHelper.registerSettingsObserver(
                    preferenceObserver,
                    getObservedUri(),
                    getFallbackUri());
            observerRegistered = true;
        }
    }

    protected void startPolling(final int period) {
        // A new Timer each call. The first check runs at once (delay 0), then every period
        // milliseconds, on the timer thread.
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // While the feature is on, the preference is turned back off and a toast is shown
                // on every poll that finds it active.
                synchronized (PreferenceFeature.this) {
                    if (currentFeatureState() && isPreferenceActive(getContext())) {
                        LOGGER.debug("Disabling feature");
                        applyPreferenceState(getContext(), false);
                        toaster.updateValue(getToastMessage());
                    }
                }
            }
        }, 0, period);
        pollingStarted = true;
        LOGGER.debug("Observer was added");
    }

    protected boolean isPreferenceEnabled() {
        return preferenceEnabled;
    }

    protected Uri getObservedUri(){
        return observedUri;
    }

    protected PreferenceObserver getPreferenceObserver(){
        return preferenceObserver;
    }

    protected Uri getFallbackUri() {
        return null;
    }

    protected void attachObserver(
            final Uri observedUri,
            final PreferenceObserver preferenceObserver) {
        // The observer is only taken when none exists yet. The URI is always replaced.
        setPreferenceObserver(preferenceObserver);
        setObservedUri(observedUri);
    }

    protected void stopObserving() {
        if (pollingStarted) {
            // A cancelled Timer cannot be reused, so startPolling builds a fresh one.
            pollTimer.cancel();
            pollingStarted = false;
        }
        if (this.preferenceObserver != null && observerRegistered) {
            observerHelper.unregisterObserver(preferenceObserver);
            observerRegistered = false;
        }
    }

    /**
     * Stores the preference state found when the feature got enabled.
     * @param preference preference state
     */
    protected void setPreferenceEnabled(final boolean preference) {
        this.preferenceEnabled = preference;
    }

    /**
     * Sets Uri of the preferences which are monitored for this feature.
     * @param uri can be null to clean uri
     */
    protected void setObservedUri(final Uri uri) {
        this.observedUri = uri;
    }

    @Override
    protected synchronized void setFeatureState(final boolean featureEnabled) throws FeatureControlException {
        if (featureEnabled) {
			// Remembers the preference state at enable time so disabling can restore it. If the
			// preference was on, it is stored as true and turned off. On disable it is off, which
			// differs from the stored true, so it is turned back on.
			boolean preferenceState = isPreferenceActive(getContext());
            setPreferenceEnabled(preferenceState);
            if (preferenceState) {
                applyPreferenceState(getContext(), false);
            }
            registerPreferenceObserver();
        } else {
            // Observing stops before the restore. enabled is still true here, so a live observer
            // or poll would turn the restored preference off again.
            stopObserving();
            if (isPreferenceEnabled() != isPreferenceActive(getContext())) {
                applyPreferenceState(getContext(), isPreferenceEnabled());
            }
        }
        // Set last. currentFeatureState returns this flag, not the device state.
        this.enabled = featureEnabled;
    }

    protected final void setPreferenceObserver(final PreferenceObserver preferenceObserver) {
        if(getPreferenceObserver() == null){
            // Ignored while an observer exists. A null argument creates a default observer.
            this.preferenceObserver = (preferenceObserver != null) ? preferenceObserver : new PreferenceObserver(this, toaster);
            LOGGER.debug("Preference observer set to {}", this.preferenceObserver);
        }
    }

    @Override
    public Boolean currentFeatureState() {
        // In-memory flag, false after construction whatever the device shows.
        return enabled;
    }

    /**
     * Checks if security parameter is currently active or not
     * @param context is context
     * @return true if active, false otherwise
     */
    protected abstract boolean isPreferenceActive(final Context context);

    /**
     * Apply effect on security parameter
     * @param context is context
     * @param preference true for turning the parameter on, false for turning the parameter off
     */
    protected abstract void applyPreferenceState(final Context context, final boolean preference);

}
