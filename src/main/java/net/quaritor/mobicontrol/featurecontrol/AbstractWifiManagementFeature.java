/*
 * Maps a RestrictionLevel for the DisableWifiManagement setting onto two subclass hooks,
 * removeRestriction and applyRestriction, with ALLOWED as the default level. changeFeatureState
 * hands the level to applyFeatureState, which clears first and re-applies only for NONE or
 * RESTRICTED. currentFeatureState never reads the device and always reports UNKNOWN.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionLevel;
import app.settings.SettingsStorage;

/**
 * Base class for Wifi Management DFC.
 */
public abstract class AbstractWifiManagementFeature extends SettingStateFeature {
    private static final Logger logger = LoggerFactory.getLogger(AbstractWifiManagementFeature.class);

    @Inject
    public AbstractWifiManagementFeature(SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableWifiManagement"), RestrictionLevel.ALLOWED);
    }

    @Override
    protected void changeFeatureState(RestrictionLevel expectedState) throws FeatureControlException {
        try {
            applyFeatureState(expectedState);
        } catch (SecurityException e) {
            throw new FeatureControlException(e);
        }
    }

    @Override
    public RestrictionLevel currentFeatureState() throws FeatureControlException {
        return RestrictionLevel.UNKNOWN;
    }

    /**
     * UNKNOWN is rejected before either hook runs, so the device is left untouched. For example,
     * ALLOWED calls removeRestriction only, while RESTRICTED calls removeRestriction and then
     * applyRestriction.
     */
    protected void applyFeatureState(RestrictionLevel expectedState) throws FeatureControlException {
        if (expectedState == RestrictionLevel.UNKNOWN) {
            logger.warn("Unexpected Wifi Management state, UNKNOWN");
            throw new FeatureControlException("Unexpected Wifi Management state, UNKNOWN");
        }

        // The restriction is always cleared first and only re-applied for restricting levels
        removeRestriction();

        logger.debug("expected state is {}", expectedState.name());
        if (expectedState == RestrictionLevel.NONE || expectedState == RestrictionLevel.RESTRICTED) {
            applyRestriction();
        }
    }

    protected abstract void applyRestriction() throws FeatureControlException;

    protected abstract void removeRestriction() throws FeatureControlException;
}
