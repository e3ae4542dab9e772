/*
 * Writes string values for settings keys as global settings through DeviceDpmWrapper, while the
 * admin, context and policy-manager handling stays in DisableUserRestrictionFeature.
 */
package devicepolicy2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import device.policy.DeviceDpmWrapper;

public class SettingStringRestriction extends DisableUserRestrictionFeature {

    private final DeviceDpmWrapper settingsWriter;

    @Inject
    public SettingStringRestriction(@Admin final ComponentName adminComponentName,
                                    final Context context,
                                    final DevicePolicyManager devicePolicyManager,
                                    DeviceDpmWrapper settingsWriter) {
        super(adminComponentName, context, devicePolicyManager);

        this.settingsWriter = settingsWriter;
    }

    @Override
    public void writeSetting(SettingsKey key, String val) {
        // The key is turned into the global setting name by the base class's getSettingName, and
        // the value is written unchanged.
        settingsWriter.setGlobalSetting(getSettingName(key), val);
    }
}
