/*
 * Maps the "DisableUSBDebugging" setting onto the LGMDMManager's allow-USB-debugging flag for the
 * admin component. setFeatureState writes the negated value, so true means debugging is
 * disallowed. currentFeatureState negates the manager's answer on each call, so the reported state
 * follows the device rather than the stored setting.
 */
package app.tethering;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

public class LgUsbDebuggingRestriction extends net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature {
    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public LgUsbDebuggingRestriction(LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage) {
        super(settingsStorage, net.quaritor.mobicontrol.featurecontrol.DeviceFeature.createKey("DisableUSBDebugging"));
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void setFeatureState(boolean value) throws FeatureControlException {
        this.galbeRiaManager.setAllowUSBDebugging(this.adminComponent, !value);
    }

    @Override
    public Boolean currentFeatureState() {
        return Boolean.valueOf(!this.galbeRiaManager.getAllowUSBDebugging(this.adminComponent));
    }
}
