/*
 * Backs the "DisableDeveloperOptions" setting with the Global.DEVELOPMENT_SETTINGS_ENABLED global
 * setting, written through DevicePolicyManager as the admin component. All the behaviour lives in
 * GlobalSettingFeature; this class fixes only the key, the setting name and the final true
 * argument.
 */
package devicepolicy2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings.Global;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;

public class DisableDeveloperOptionsFeature extends GlobalSettingFeature {

    @Inject
    public DisableDeveloperOptionsFeature(@Admin ComponentName componentName,
                                          SettingsStorage settingsStorage,
                                          DevicePolicyManager dpm,
                                          Context context) {
        super(componentName, settingsStorage, DeviceFeature.createKey("DisableDeveloperOptions"), dpm, context,
                Global.DEVELOPMENT_SETTINGS_ENABLED, true);
    }
}
