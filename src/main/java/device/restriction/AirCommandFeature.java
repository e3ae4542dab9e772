/*
 * Turns a boolean disable request into the Knox kiosk-mode Air Command switch and reads it back.
 * Both directions invert the device's allowed flag, so true means Air Command is blocked.
 * setFeatureState logs and swallows a missing API method and any Exception. currentFeatureState
 * instead wraps any read exception in FeatureControlException, so callers only see errors when
 * reading.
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
 * Controls Air Command feature restriction.
 */
public class AirCommandFeature extends SettingsBooleanFeature {
    private static final Logger logger = LoggerFactory.getLogger(AirCommandFeature.class);

    private final KioskMode kioskMode;

    @Inject
    public AirCommandFeature(final KioskMode kioskMode, final SettingsStorage profileSettings) {
        super(profileSettings,DeviceFeature.createKey("DisableAirCommand"));
        this.kioskMode = kioskMode;
    }

    @Override
    public void setFeatureState(boolean disable) throws FeatureControlException {
        // The log entry records the allowed value, the inverse of disable. It is registered before
        // the device call, so it is written even when that call fails.
        LogRegistry.register(new LogEntry("DisableAirCommand",!disable));
        logger.debug("set to {}",disable);
        boolean result;
        try {
            result = kioskMode.allowAirCommandMode(!disable);
            logger.debug("result: {}",result);
        } catch (NoSuchMethodError e) {
            // NoSuchMethodError is an Error, not an Exception, so it needs its own catch. It is
            // raised when the loaded Knox classes do not contain allowAirCommandMode.
            logger.warn("AirCommand is not supported :",e);
        } catch (Exception e) {
            logger.warn("{} is not available","DisableAirCommand",e);
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        try {
            // Example: if the device reports Air Command as allowed (true), this returns false,
            // meaning the feature is not disabled.
            return !kioskMode.isAirCommandModeAllowed();
        } catch (Exception e) {
            logger.warn("Feature {} is not supported", "DisableAirCommand");
            throw new FeatureControlException(e);
        }
    }
}
