/*
 * Reports the status bar as disabled when either lockdown turns off its expansion or the
 * DisableStatusBar setting is true.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

public class StatusBarFeature {
    private static final boolean DEFAULT_DISABLED = false;

    private final LockdownSettingsStore lockdownManager;
    private final SettingsStorage settingsStorage;
    private final SettingsKey statusBarKey;

    @Inject
    public StatusBarFeature(LockdownSettingsStore lockdownManager, SettingsStorage settingsStorage) {
        this.lockdownManager = lockdownManager;
        this.settingsStorage = settingsStorage;
        statusBarKey = DeviceFeature.createKey("DisableStatusBar");
    }

    private boolean isDisabledInSettings() {
        // A missing setting counts as not disabled because of or(false).
        return settingsStorage.getSetting(statusBarKey).getBooleanValue().or(false).booleanValue();
    }

    private boolean isDisabledByLockdown() {
        return lockdownManager.isStatusBarExpansionDisabled();
    }

    public boolean isDisabled() {
        // Lockdown is checked first and short-circuits, so settings storage is read only when
        // lockdown has not disabled expansion.
        return isDisabledByLockdown() || isDisabledInSettings();
    }
}
