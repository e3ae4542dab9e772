/*
 * Boolean setting feature, stored under DisableRemoveAgent, that blocks or allows uninstalling
 * this app's own package through the application lock manager. The feature counts as on when
 * uninstallation is blocked. Because of that, both the setter and the reader invert the lock
 * manager's allowed flag.
 */
package app.featurecontrol;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.GalmerioApplicationLockManager;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import app.settings.SettingsStorage;

public class DisableRemoveAgentFeature extends SettingsBooleanFeature {
    private final GalmerioApplicationLockManager appLockManager;
    private final Context context;

    @Inject
    public DisableRemoveAgentFeature(SettingsStorage settingsStorage,
                                     GalmerioApplicationLockManager appLockManager,
                                     Context context) {
        super(settingsStorage, DeviceFeature.createKey("DisableRemoveAgent"));
        this.appLockManager = appLockManager;
        this.context = context;
    }

    @Override
    protected void setFeatureState(boolean enableFeature) {
        if (enableFeature) {
            // Turning the feature on blocks uninstall of the running app's package.
            appLockManager.disableApplicationUninstallation(context.getPackageName());
        } else {
            // Turning it off allows uninstall again; the second argument false is passed through
            // unchanged.
            appLockManager.enableApplicationUninstallation(context.getPackageName(), false);
        }
    }

    @Override
    public Boolean currentFeatureState() {
        // Reads live state from the lock manager, not the stored setting: when uninstall is
        // allowed, this returns false.
        return !appLockManager.isApplicationUninstallationAllowed(context.getPackageName());
    }
}
