/*
 * Boolean feature stored under DisableCreateWindows with a default of false. Its state is written
 * to WindowCreationToggle and read back from it.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class DisableCreateWindowsFeature extends SettingsBooleanFeature {

    private final WindowCreationToggle windowsPolicy;

    @Inject
    public DisableCreateWindowsFeature(SettingsStorage settingsStorage, WindowCreationToggle windowsPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableCreateWindows"), false);
        this.windowsPolicy = windowsPolicy;
    }

    @Override
    protected void setFeatureState(boolean enabled) {
        // Changes go straight to the toggle.
        windowsPolicy.setEnabled(enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        // Reports the toggle's live state, not the value held in settings storage.
        return this.windowsPolicy.isEnabled();
    }
}
