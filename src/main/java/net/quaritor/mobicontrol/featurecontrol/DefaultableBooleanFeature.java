/*
 * Base for boolean features whose desired value is a stored boolean with a fixed fallback. apply
 * reads that value and hands it directly to the subclass's setFeatureState, and changeFeatureState
 * does the same with a given value. currentFeatureState, isRollbackNeeded and isWipeNeeded are
 * fixed at true and never consult the device.
 */
package net.quaritor.mobicontrol.featurecontrol;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DefaultableBooleanFeature extends DeviceFeature<Boolean> {
    private final SettingsStorage settingsStorage;
    private final SettingsKey settingKey;
    private final Boolean defaultValue;

    private static final Logger logger = LoggerFactory.getLogger(DefaultableBooleanFeature.class);

    protected DefaultableBooleanFeature(SettingsStorage settingsStorage, SettingsKey key, boolean defaultValue) {
        super(key, defaultValue);

        this.settingsStorage = settingsStorage;
        this.settingKey = key;
        this.defaultValue = defaultValue;
    }

    /**
     * Reads the stored value and applies it without comparing it to currentFeatureState, so every
     * call reaches setFeatureState.
     */
    @Override
    public void apply() throws FeatureControlException {
        boolean enabledFeature = shouldFeatureBeEnabled();
        setFeatureState(enabledFeature);
        logger.debug("- current state={}", enabledFeature);
    }

    /**
     * Falls back to the constructor's defaultValue whenever asBoolean yields no value, such as
     * when the key is unset.
     */
    protected boolean shouldFeatureBeEnabled() {
        return settingsStorage.getValue(settingKey).asBoolean().or(defaultValue);
    }

    @Override
    protected void changeFeatureState(Boolean expectedState) throws FeatureControlException {
        setFeatureState(expectedState);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return true;
    }

    @Override
    protected Boolean desiredFeatureState() {
        return shouldFeatureBeEnabled();
    }

    protected abstract void setFeatureState(boolean isApply) throws FeatureControlException;

    @Override
    public boolean isRollbackNeeded() throws FeatureControlException {
        return true;
    }

    @Override
    public boolean isWipeNeeded() throws FeatureControlException {
        return true;
    }
}
