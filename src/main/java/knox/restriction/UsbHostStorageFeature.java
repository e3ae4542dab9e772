/*
 * Feature control toggle for USB host storage, stored under the settings key
 * "DisableUsbHostStorage" and enforced through a RestrictionPolicy. The feature state means
 * disabled, so both directions invert: setting true calls allowUsbHostStorage(false), and
 * currentFeatureState reports true when the policy says storage is not allowed.
 */
package knox.restriction;

import app.logging.LogEntry;
import app.logging.LogRegistry;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;

import app.featurecontrol.FeatureControlException;

public class UsbHostStorageFeature extends SettingsBooleanFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public UsbHostStorageFeature(SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableUsbHostStorage"));
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(boolean disableUsbHostStorage) throws FeatureControlException {
        // The log entry records the allowed value, the inverse of the request; a request of true
        // logs false.
        LogRegistry.register(new LogEntry("DisableUsbHostStorage", !disableUsbHostStorage));
        restrictionPolicy.allowUsbHostStorage(!disableUsbHostStorage);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return !restrictionPolicy.isUsbHostStorageAllowed();
    }

}
