package net.quaritor.mobicontrol.featurecontrol;

import android.content.Context;
import android.net.Uri;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionStatus;
import app.featurecontrol.TimedValueCache;
import app.settings.SettingsStorage;

/**
 * Provides template method for features
 *
 */
public abstract class UriObserverFeature extends EnumFeature {

    private static final Logger LOGGER = LoggerFactory.getLogger(UriObserverFeature.class);

	protected static final String RESTRICTED_MESSAGE = "Server policies restrict the use of this feature";
	protected static final String ENABLE_REQUIRED_MESSAGE = "Server policies require this feature to be enabled";

    private final Context context;
    private final SettingsObserverRegistry observerHelper;
    /**
     * Null until setObservedUri is called. While null, the whole System and Secure tables are
     * observed.
     */
    private Uri observedUri;
    private final PreferenceFeatureObserver observer;
    private final TimedValueCache toaster;
    protected RestrictionStatus state;
    private boolean observing;

    /**
     * Constructs UriObserverFeature
     * @param context context
     * @param settingsStorage settings storage
     * @param name name
     * @param toaster toaster
     * @param observerHelper observerHelper instance
     */
    protected UriObserverFeature(
            final Context context,
            final SettingsStorage settingsStorage,
            final String name,
            final TimedValueCache toaster,
            final SettingsObserverRegistry observerHelper) {
        super(settingsStorage, DeviceFeature.createKey(name), DEFAULT_STATE);
        this.context = context;
        this.toaster = toaster;
        this.observerHelper = observerHelper;
        // Created here and never reassigned, so the null checks in startObserving and
        // stopObserving always pass.
        this.observer = new PreferenceFeatureObserver(this);
    }

    private void disableFeature() {
        applyPreferenceState(context, false);
        LOGGER.debug("Disabling feature");
        toaster.updateValue(getRestrictMessage());
    }

    private void enableFeature() {
        applyPreferenceState(context, true);
        LOGGER.debug("Enabling feature");
        toaster.updateValue(getEnableMessage());
    }

    private boolean isEnabledState() {
        return state == RestrictionStatus.ENABLED;
    }

    private boolean isDisabledState() {
        return state == RestrictionStatus.DISABLED;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public boolean isEnabled() {
        // Reads the live device preference, unlike PreferenceFeature, which returns a stored flag.
        return isPreferenceEnabled(getContext());
    }

    protected void startObserving() {
        if(observer != null && !observing){
            observerHelper.registerSettingsObserver(
                    observer,
                    getObservedUri(),
                    getUriOverride());
            // Set so a second call does not register again. A URI changed while observing takes
            // effect only after stopObserving and startObserving.
            observing = true;
        }
    }

    @Override
    protected void changeFeatureState(final RestrictionStatus desiredState) throws FeatureControlException {
        // Stored first, so enforceState, called from the observer, checks against the new target.
        this.state = desiredState;

		if (desiredState == RestrictionStatus.ENABLED || desiredState == RestrictionStatus.DISABLED) {
			final boolean isPreferenceEnabled = isPreferenceEnabled(getContext());

			LOGGER.debug("isPreferenceEnabled={}, expectedFeatureState={}",
					isPreferenceEnabled, desiredState);

			// Writes only when the device differs from the target. DISABLED with the preference on
			// turns it off, and ENABLED with it off turns it on.
			if (isPreferenceEnabled && desiredState == RestrictionStatus.DISABLED) {
				applyPreferenceState(getContext(), false);
			} else if (!isPreferenceEnabled && desiredState == RestrictionStatus.ENABLED) {
				applyPreferenceState(getContext(), true);
			}

			// Observing starts once the device matches the target. Unlike enforceState, no toast
			// is shown here.
			startObserving();
		} else {
			// Any other status stops observing and leaves the device as it is.
			stopObserving();
		}
    }

    /**
     * @return returns observedUri for the feature. Can be null.
     */
    protected Uri getObservedUri(){
        return observedUri;
    }

    /**
     * Returns the message shown when the feature gets enabled by policy.
     * @return default "Required policy is enabled" for the feature
     */
    protected String getEnableMessage() {
        LOGGER.debug("Server policies require this feature to be enabled: {}", getKeys());

		// getKeys is a set, e.g. "Server policies require this feature to be enabled: [X]".
		return ENABLE_REQUIRED_MESSAGE + ": " + getKeys();
	}

    /**
	 * Returns the message shown when the feature gets disabled by policy.
     * @return default restricted message for the feature
     */
    protected String getRestrictMessage() {
        LOGGER.debug("Server policies restrict the use of this feature: {}", getKeys());

		return RESTRICTED_MESSAGE + ": " + getKeys();
	}

    /**
     * Provides an additional uri observed when no observed uri is set.
     * @return additional uri to observe, or null
     */
    protected Uri getUriOverride() {
        return null;
    }

	/**
	 * Enforces the device state.
	 */
	protected final void enforceState() {
		// Logs whether the target is DISABLED, not the full state.
		LOGGER.debug("Feature uri: {}, current state: {}", getObservedUri(), isDisabledState());

		// Corrects drift in either direction and shows a matching toast. A null state matches
		// neither branch, so nothing is written.
		if (isDisabledState() && isPreferenceEnabled(context)) {
			disableFeature();
		} else if (isEnabledState() && !isPreferenceEnabled(context)) {
            enableFeature();
        }
    }

    /**
     * Checks if security parameter is currently active or not
     * @param context is context
     * @return true if active, false otherwise
     */
    protected abstract boolean isPreferenceEnabled(final Context context);

    /**
     * Apply effect on security parameter
     * @param context is context
     * @param preference true for turning the parameter on, false for turning the parameter off
     */
    protected abstract void applyPreferenceState(final Context context, final boolean preference);

    protected void stopObserving() {
        if (this.observer != null && observing) {
            observerHelper.unregisterObserver(observer);
            observing = false;
        }
    }

    /**
     * Sets Uri of the preferences which are monitored for this feature.
     * @param uri can be null to clean uri
     */
    protected void setObservedUri(final Uri uri) {
        // Must be set before startObserving. Later changes do not move an existing registration.
        this.observedUri = uri;
    }
}
