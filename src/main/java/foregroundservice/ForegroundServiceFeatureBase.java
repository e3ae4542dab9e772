/*
 * Maps a stored boolean device feature onto a ForegroundServiceController: a new feature state
 * turns into enable or disable, and the reported current state is read back from the controller
 * rather than from storage.
 */
package foregroundservice;

import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

/**
 * Foreground service toggle feature to enable/disable the agent foreground service
 */
public abstract class ForegroundServiceFeatureBase extends SettingsBooleanFeature {

    private final ForegroundServiceController controller;

    public ForegroundServiceFeatureBase(SettingsStorage settingsStorage, ForegroundServiceController controller, SettingsKey featureKey,
                                        boolean defaultFeatureState, boolean defaultLockState) {
        super(settingsStorage, featureKey, defaultFeatureState, defaultLockState);
        this.controller = controller;
    }

    @Override
    protected void setFeatureState(boolean enabled) {
        if (enabled) {
            // true calls enable and false calls disable; no other controller methods are used
            // here.
            controller.enable();
        } else {
            controller.disable();
        }
    }

    @Override
    public Boolean currentFeatureState() {
        // Returns the controller's own flag, so the reported state follows the last enable or
        // disable call rather than the stored setting.
        return controller.isEnabled();
    }

}
