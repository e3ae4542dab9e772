/*
 * Ties the DisableMassStorage key to the global USB mass-storage setting through
 * GlobalSettingFeature, without the DeviceDpmWrapper writer used by MassStorageRestriction.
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

public class MassStorageStateRestriction extends GlobalSettingFeature {
    @Inject
    public MassStorageStateRestriction(@Admin final ComponentName adminComponentName,
                                       final SettingsStorage settingsStorage,
                                       final DevicePolicyManager devicePolicyManager,
                                       final Context context) {
        // Unlike MassStorageRestriction, which uses the same key and setting, this passes TRUE as
        // the default state, FALSE as the forced-default flag, and inverted states.
        super(adminComponentName, settingsStorage, DeviceFeature.createKey("DisableMassStorage"), devicePolicyManager, context, Boolean.TRUE, Boolean.FALSE, Settings.Global.USB_MASS_STORAGE_ENABLED, true);
    }
}
