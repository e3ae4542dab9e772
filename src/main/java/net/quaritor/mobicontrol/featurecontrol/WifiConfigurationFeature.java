/*
 * Concrete Wifi management feature that forwards the base class's two restriction hooks to
 * WifiConfigRestriction. The RestrictionLevel handling and the remove-then-apply order stay in
 * AbstractWifiManagementFeature.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

import wifi.restrictions.WifiConfigRestriction;

public class WifiConfigurationFeature extends AbstractWifiManagementFeature {
    public static final Companion Companion;
    private final WifiConfigRestriction wifiProfilesManager;
    private static final Logger logger;

    @Inject
    public WifiConfigurationFeature(SettingsStorage settingsStorage, WifiConfigRestriction wifiProfilesManager) {
        super(settingsStorage);
        this.wifiProfilesManager = wifiProfilesManager;
    }

    @Override
    protected void applyRestriction() throws FeatureControlException {
        logger.debug("Applying Wifi Configuration user restriction");
        this.wifiProfilesManager.applyRestriction();
    }

    @Override
    protected void removeRestriction() throws FeatureControlException {
        this.wifiProfilesManager.removeRestriction();
    }

    static {
        logger = LoggerFactory.getLogger(WifiConfigurationFeature.class);
        Companion = new Companion();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
