package net.quaritor.mobicontrol.settingscontrol;

import com.google.inject.Inject;

/**
 * The Quick Settings tiles above the notification area, as the quick_settings_tiles script command
 * sets them (written from its one caller, commands.QuickSettingsTilesCommand): the system UI keeps
 * its tiles in the secure setting sysui_qs_tiles, a comma-separated list of tile names, written
 * through the device's settings manager. An empty list shows no tiles; no value, the system's own.
 */
public class QuickSettingsTilesManager {
    static final String TILES_SETTING = "sysui_qs_tiles";

    private final SecureSettingsManager settingsManager;

    @Inject
    public QuickSettingsTilesManager(final SecureSettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    public boolean setStatusBarTiles(final String tiles) {
        return settingsManager.writeSecureSetting(TILES_SETTING, tiles);
    }

    public boolean showDefaultStatusBarTiles() {
        return settingsManager.writeSecureSetting(TILES_SETTING, null);
    }
}
