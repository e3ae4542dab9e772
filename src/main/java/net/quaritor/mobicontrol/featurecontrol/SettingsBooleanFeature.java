package net.quaritor.mobicontrol.featurecontrol;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

/**
 * Helper class for features which are changed using {@link SettingsKey}
 */
public abstract class SettingsBooleanFeature extends DeviceFeature<Boolean> {
    /**
     * Kept here as well as in the base class so the stored value can be read without going through
     * it.
     */
    private final SettingsStorage settingsStorage;
	private final SettingsKey featureKey;

	/**
	 * Constructs boolean feature.
	 * By default feature is disabled
	 * @param settingsStorage settings storage
	 * @param featureKey feature key
     */
	protected SettingsBooleanFeature(final SettingsStorage settingsStorage, final SettingsKey featureKey) {
		// The base class copies this FALSE default into the rollback value too, so rollback and
		// wipe both turn the feature off.
		this(settingsStorage, featureKey, Boolean.FALSE);
	}

	protected SettingsBooleanFeature(final SettingsStorage settingsStorage, final SettingsKey featureKey,
	                                 final Boolean defaultValue) {
		super(featureKey, defaultValue);

        this.settingsStorage = settingsStorage;
		this.featureKey = featureKey;
	}
    /**
     * Constructs boolean feature.
     * @param featureKey feature key
     * @param defaultValue defaultValue
     * @param adminModeValue adminModeValue
     */
    protected SettingsBooleanFeature(
            final SettingsStorage settingsStorage, final SettingsKey featureKey,
            final Boolean defaultValue, final Boolean adminModeValue) {
        super(featureKey, defaultValue, adminModeValue);
        this.settingsStorage = settingsStorage;
        this.featureKey = featureKey;
    }

	/**
	 * Enables or disables feature according to settings storage value
	 * @throws FeatureControlException feature control exception
	 */
	protected abstract void setFeatureState(final boolean featureEnabled) throws FeatureControlException;

    @Override
	protected void changeFeatureState(final Boolean featureEnabled) throws FeatureControlException {
        // Unboxed here, so a null desired state throws NullPointerException before any subclass
        // code runs.
        setFeatureState(featureEnabled);
	}

    @Override
	protected Boolean desiredFeatureState() {
        return shouldFeatureBeEnabled();
	}

    /**
     * should feature be enabled or not according to settings storage value
     *
     * @return true if enabled, or false if disabled
     */
    protected boolean shouldFeatureBeEnabled() {
        // The stored value wins. When the key holds no boolean value, the default given at
        // construction is used.
        return settingsStorage.get(featureKey).asBoolean().or(getDefaultValue());
    }

    /**
     * Always sets current feature state despite on current feature state
     *
     * @throws FeatureControlException exception
     */
    protected void alwaysApply() throws FeatureControlException {
        // Skips the equality check in DeviceFeature.apply, so the device is written even when it
        // already matches the stored value.
        setFeatureState(shouldFeatureBeEnabled());
    }

    /**
     * getSettingsStorage
     * @return settings storage
     */
    protected SettingsStorage getSettingsStorage() {
        return settingsStorage;
    }

    /**
     * Returns toast message for the feature
     * @return default toast message for the feature
     */
    protected String getToastMessage() {
        // getKeys is a set, so the message ends in set form, e.g. "...feature: [X]".
        return "Server policies restricts the use of feature: " + getKeys();
    }
}
