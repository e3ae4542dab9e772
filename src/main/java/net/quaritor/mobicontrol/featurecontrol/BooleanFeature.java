package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.admin.DeviceAdminException;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BooleanFeature extends SettingsBooleanFeature {

    private static final Logger LOGGER = LoggerFactory.getLogger(BooleanFeature.class);

    protected BooleanFeature(final SettingsStorage settingsStorage, final SettingsKey key) {
        super(settingsStorage, key);
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureControlException {
        try {
            applyState(enabled);
        } catch (final Throwable e) {
            LOGGER.warn("error setting state", e);
            throw new FeatureControlException(e);
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        try {
            return readState();
        } catch (final Throwable e) {
            LOGGER.warn("error getting state", e);
            throw new FeatureControlException(e);
        }
    }

    /**
     * Returns the current state of the feature.
     *
     * @return the current state of the feature
     */
    protected abstract boolean readState();

    /**
     * Sets state of restriction for the feature.
     *
     * @param state the state to apply.
     * @throws net.quaritor.mobicontrol.admin.DeviceAdminException
     *          if there is a problem setting state.
     */
    protected abstract void applyState(final boolean state) throws DeviceAdminException;
}
