package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class InstalledAppsSettingsStorage {

    private static final String INSTALLED_APPLICATIONS = "InstalledApplications";
    private static final SettingsKey HIDE_SYS_APPS_MODE = SettingsKey.of(INSTALLED_APPLICATIONS, "HideSystemApps");
    private static final SettingsKey SHOW_APS_WITHOUT_LAUNCHER_MODE = SettingsKey.of(INSTALLED_APPLICATIONS, "ShowAppsWithoutLauncher");

    private final SettingsStorage settingsStorage;

    @Inject
    public InstalledAppsSettingsStorage(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * @return true if the apps that do not have a Launcher Activity should hide from the list of installed apps, and false otherwise.
     */
    public boolean shouldHideAppsWithoutLauncher() {
        // Apps without a launcher activity are hidden only when the stored setting is explicitly
        // false.
        return !shouldShowAppsWithoutLauncher();
    }

    /**
     * @return true if system apps should be hidden
     */
    public boolean shouldHideSystemApps() {
        // Defaults to false when unset, so system apps are shown by default.
        return settingsStorage.getValue(HIDE_SYS_APPS_MODE).getBoolean().or(false);
    }

    /**
     * @return true if the apps that do not have a Launcher Activity should be shown, and false otherwise.
     */
    private boolean shouldShowAppsWithoutLauncher() {
        // Defaults to true when unset.
        return settingsStorage.getValue(SHOW_APS_WITHOUT_LAUNCHER_MODE).getBoolean().or(true);
    }
}
