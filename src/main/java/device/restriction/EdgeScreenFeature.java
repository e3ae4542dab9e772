/*
 * Blocks or allows the Edge Screen through Knox kiosk mode. It is keyed by FEATURE_NAME, which
 * also names the log entry. Writes pass the flag inverted. Reads do not query an allowed flag;
 * they treat any positive blocked-edge-screen value as disabled.
 */
package device.restriction;

import com.google.inject.Inject;
import com.samsung.android.knox.kiosk.KioskMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Controls Edge Screen feature restriction.
 */
public class EdgeScreenFeature extends SettingsBooleanFeature {
    private static final String FEATURE_NAME = "DisableEdgeScreen";
    private static final Logger logger = LoggerFactory.getLogger(EdgeScreenFeature.class);

    private final KioskMode kioskMode;

    @Inject
    public EdgeScreenFeature(final KioskMode kioskMode, final SettingsStorage profileSettings) {
        super(profileSettings,DeviceFeature.createKey(FEATURE_NAME));
        this.kioskMode = kioskMode;
    }

    @Override
    protected void setFeatureState(boolean disable) throws FeatureControlException {
        LogRegistry.register(new LogEntry(FEATURE_NAME,!disable));
        logger.debug("set to {}",disable);
        boolean result;
        try {
            // The constant 31 is passed as the edge-screen selector. Only SecurityException is
            // caught and logged, so other exceptions propagate.
            result = kioskMode.allowEdgeScreen(31, !disable);
            logger.debug("result: {}",result);
        } catch (SecurityException e) {
            logger.error("Edge Screen command is not supported :",e);
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // Example: getBlockedEdgeScreen returning 0 gives false (not disabled), while any value
        // above 0 gives true. No exception is caught here.
        return kioskMode.getBlockedEdgeScreen() > 0;
    }
}
