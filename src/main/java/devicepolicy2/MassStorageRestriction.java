/*
 * Drives the DisableMassStorage feature by writing the global USB mass-storage setting through
 * DeviceDpmWrapper, reusing the inverted 1/0 mapping of UserRestrictionSettingRestriction.
 */
package devicepolicy2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;
import device.policy.DeviceDpmWrapper;

public class MassStorageRestriction extends UserRestrictionSettingRestriction {

    @Inject
    public MassStorageRestriction(final @Admin ComponentName adminComponentName,
                                  final SettingsStorage settingsStorage,
                                  final DevicePolicyManager dpm,
                                  final Context context,
                                  final DeviceDpmWrapper settingsWriter) {
        // FALSE is passed as both the default state and the forced-default flag. With inversion
        // on, enabling the feature writes "0" to USB_MASS_STORAGE_ENABLED and disabling it writes
        // "1".
        super(adminComponentName, settingsStorage, DeviceFeature.createKey("DisableMassStorage"), dpm, context,
                Boolean.FALSE, Boolean.FALSE, Settings.Global.USB_MASS_STORAGE_ENABLED, true, settingsWriter);

    }
}
