/*
 * Links the DisableCreateWindows setting to the no_create_windows restriction string, the value of
 * Android's UserManager.DISALLOW_CREATE_WINDOWS, through RestrictionFeature.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import device.policy.DeviceDpmWrapper;
import devicepolicy2.RestrictionFeature;

public class DisableCreateWindowsFeature2 extends RestrictionFeature {
    @Inject public DisableCreateWindowsFeature2(SettingsStorage settingsStorage, DeviceDpmWrapper keyguardStore) {
        super("DisableCreateWindows", "no_create_windows", settingsStorage, keyguardStore);
    }
}
