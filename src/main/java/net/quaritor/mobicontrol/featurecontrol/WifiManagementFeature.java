package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionController2;
import app.featurecontrol.RestrictionLevel;
import app.settings.SettingsStorage;
import wifi.restrictions.WifiConfigRestriction;

public class WifiManagementFeature extends WifiConfigurationFeature {
    private static final Logger LOGGER = LoggerFactory.getLogger(WifiManagementFeature.class);

    private final WifiConfigRestriction wifiManager;
    private final RestrictionController2 lockdownPolicy;

    @Inject
    public WifiManagementFeature(final SettingsStorage settingsStorage, final WifiConfigRestriction wifiManager, final RestrictionController2 lockdownPolicy) {
        super(settingsStorage, wifiManager);
        this.wifiManager = wifiManager;
        this.lockdownPolicy = lockdownPolicy;
    }

    @Override
    public RestrictionLevel currentFeatureState() throws FeatureControlException {
        return resolveState(!lockdownPolicy.isRestrictionActive(), !wifiManager.isRestrictionActive());
    }

    @Override
    protected void applyFeatureState(final RestrictionLevel status) throws FeatureControlException {
        if (status == RestrictionLevel.UNKNOWN) {
            LOGGER.warn("Unexpected Wifi Management state, UNKNOWN");
            throw new FeatureControlException("Unexpected Wifi Management state, UNKNOWN");
        }

        removeRestriction();
        lockdownPolicy.removeRestriction();

        LOGGER.debug("expected state is {}", status.name());
        if (status == RestrictionLevel.NONE) {
            applyRestriction();
        } else if (status == RestrictionLevel.RESTRICTED) {
            lockdownPolicy.applyRestriction();
        }
    }

    RestrictionLevel resolveState(final boolean networkLockdownState, final boolean userNetworkRestrictionState) {
        RestrictionLevel currentState = RestrictionLevel.UNKNOWN;

        if (!userNetworkRestrictionState && networkLockdownState) {
            currentState = RestrictionLevel.RESTRICTED;
        } else if (userNetworkRestrictionState && !networkLockdownState) {
            currentState = RestrictionLevel.NONE;
        } else if (!userNetworkRestrictionState) {
            currentState = RestrictionLevel.ALLOWED;
        }

        LOGGER.debug("networkLockdownState: {}, userNetworkRestrictionState:{}, currentState:{}",
                networkLockdownState, userNetworkRestrictionState, currentState);

        return currentState;
    }
}
