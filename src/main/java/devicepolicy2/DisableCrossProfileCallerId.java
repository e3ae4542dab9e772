/*
 * Stores a DisableCrossProfileCallerId setting and applies it directly through DevicePolicyManager
 * for the injected admin component, reading the value back from the same API. Setting and reading
 * use the same sense, so true means caller ID from the work profile is hidden.
 */
package devicepolicy2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

public class DisableCrossProfileCallerId extends SettingsBooleanFeature {

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public DisableCrossProfileCallerId(SettingsStorage settingsStorage, @Admin ComponentName adminComponent, DevicePolicyManager devicePolicyManager) {
        super(settingsStorage, DeviceFeature.createKey("DisableCrossProfileCallerId"));

        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    protected void setFeatureState(boolean enable) throws FeatureControlException {
        // The feature state is passed through as-is: enabling the feature sets the disabled flag
        // to true.
        devicePolicyManager.setCrossProfileCallerIdDisabled(adminComponent, enable);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return devicePolicyManager.getCrossProfileCallerIdDisabled(adminComponent);
    }
}
