/*
 * Controls the DisableMultiWindow setting through Knox KioskMode, whose allow flag is the inverse
 * of the stored disable flag in both directions. On a device whose KioskMode lacks the query
 * method, a read becomes a FeatureControlException.
 */
package app.restrictions2;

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

public class MultiWindowFeature extends SettingsBooleanFeature {

    static private final Logger logger = LoggerFactory.getLogger(MultiWindowFeature.class);

    private final KioskMode kioskMode;

    @Inject
    public MultiWindowFeature(KioskMode kioskMode, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableMultiWindow"));
        this.kioskMode = kioskMode;
    }

    /**
     * Set MultiWindow feature state
     *
     * @throws FeatureControlException
     */
    @Override
    protected void setFeatureState(final boolean state) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableMultiWindow", !state));
        // State true calls allowMultiWindowMode(false). This call is not guarded, so unlike the
        // read path a NoSuchMethodError here is not converted.
        kioskMode.allowMultiWindowMode(!state);
    }

    /**
     * Get MultiWindow state.
     *
     * @return {@code true} if MultiWindow is disabled.
     */
    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        try {
            return !kioskMode.isMultiWindowModeAllowed();
        } catch (NoSuchMethodError ignored) {
            logger.warn("Feature DisableMultiWindow is not supported");
            throw new FeatureControlException(ignored);
        }
    }
}
