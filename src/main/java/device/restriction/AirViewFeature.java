/*
 * Toggles Air View through the Knox kiosk-mode API. The stored boolean means disabled, so both the
 * write and the read invert the device's allowed flag.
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
 * Controls Air View feature restriction.
 */
public class AirViewFeature extends SettingsBooleanFeature {
    private static final Logger logger = LoggerFactory.getLogger(AirViewFeature.class);

    private final KioskMode kioskMode;

    @Inject
    public AirViewFeature(final KioskMode kioskMode, final SettingsStorage profileSettings) {
        super(profileSettings,DeviceFeature.createKey("DisableAirView"));
        this.kioskMode = kioskMode;
    }

    @Override
    public void setFeatureState(boolean disable) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableAirView",!disable));
        logger.debug("set to {}",disable);
        // Unlike the read path, nothing here catches exceptions. A failure in allowAirViewMode
        // propagates to the caller, and its boolean result is discarded.
        kioskMode.allowAirViewMode(!disable);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        try {
            // Any exception from the read is logged as unsupported and rethrown wrapped in
            // FeatureControlException.
            return !kioskMode.isAirViewModeAllowed();
        } catch (Exception e) {
            logger.warn("Feature {} is not supported", "DisableAirView");
            throw new FeatureControlException(e);
        }
    }
}
