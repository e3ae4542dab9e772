/*
 * Screen-capture feature stored under the DisableScreenCaptureOnPersonal key, handing
 * ScreenCaptureFeatureBase a ParentProfileScreenCapturePolicy, the settings storage and
 * AdminModeManager.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.featuredisable.ScreenCaptureFeatureBase;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class DisableScreenCaptureOnPersonalFeature extends ScreenCaptureFeatureBase {
    @Inject
    public DisableScreenCaptureOnPersonalFeature(ParentProfileScreenCapturePolicy wifiNetworkConfig,
                                                 SettingsStorage settingsStorage,
                                                 AdminModeManager adminModeManager) {
        super(wifiNetworkConfig, settingsStorage, adminModeManager, DeviceFeature.createKey("DisableScreenCaptureOnPersonal"));
    }

    @Override
    public void apply() throws FeatureControlException {
        // Overrides apply to call alwaysApply unconditionally; a FeatureControlException raised
        // there reaches the caller unchanged.
        alwaysApply();
    }
}
