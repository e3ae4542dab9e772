/*
 * Reads kiosk browser options from the settings storage under the Kiosk section. Each getter falls
 * back to a fixed default when the stored value yields no boolean or integer. getSettings bundles
 * eleven of these values into a LockdownWebViewSettings. The save-passwords flag and the three
 * file-access flags are available only through their own getters. Values are read from storage on
 * every call and nothing is cached.
 */
package lockdown;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class KioskBrowserSettings {

    /**
     * Keys are package-private so that other code in this package addresses the same entries. The
     * second part of each key is the entry name within the Kiosk section.
     */
    static final SettingsKey saveFormDataKey = SettingsKey.of("Kiosk", "SaveFormData");
    static final SettingsKey savePasswordsKey = SettingsKey.of("Kiosk", "SavePasswords");
    static final SettingsKey locationEnabledKey = SettingsKey.of("Kiosk", "LocationEnabled");
    static final SettingsKey cacheModeKey = SettingsKey.of("Kiosk", "CacheMode");
    static final SettingsKey jScriptEnabledKey = SettingsKey.of("Kiosk", "JScriptEnabled");
    static final SettingsKey needInitialFocusKey = SettingsKey.of("Kiosk", "NeedInitialFocus");
    static final SettingsKey domStorageEnabledKey = SettingsKey.of("Kiosk", "DOMStorageEnabled");
    static final SettingsKey zoomEnabledKey = SettingsKey.of("Kiosk", "ZoomEnabled");
    static final SettingsKey builtInZoomEnabledKey = SettingsKey.of("Kiosk", "BuiltInZoomEnabled");
    static final SettingsKey wideViewEnabledKey = SettingsKey.of("Kiosk", "WideViewEnabled");
    static final SettingsKey jScriptNewWindowEnabledKey = SettingsKey.of("Kiosk", "JScriptNewWindowEnabled");
    static final SettingsKey allowDownloadKey = SettingsKey.of("Kiosk", "AllowDownload");
    static final SettingsKey allowFileAccessKey = SettingsKey.of("Kiosk", "AllowFileAccess");
    static final SettingsKey allowFileAccessFromFileUrlKey = SettingsKey.of("Kiosk", "AllowFileAccessFromFileURL");
    static final SettingsKey allowUniversalAccessFromFileUrlKey = SettingsKey.of("Kiosk", "AllowUniversalAccessFromFileURL");

    private final SettingsStorage settings;

    @Inject
    public KioskBrowserSettings(SettingsStorage storage) {
        this.settings = storage;
    }

    /**
     * The argument order must match the LockdownWebViewSettings constructor. All arguments are
     * booleans except the int cache mode in third place, so two swapped booleans would still
     * compile.
     */
    public LockdownWebViewSettings getSettings() {
        return new LockdownWebViewSettings(isSaveFormDataEnabled(), isLocationEnabled(), getCacheMode(),
                isJScriptEnabled(), isInitialFocusNeeded(), isDomStorageEnabled(), isZoomEnabled(),
                isBuiltInZoomEnabled(), isWideViewEnabled(), isJScriptNewWindowEnabled(), isDownloadAllowed());
    }

    public boolean isSaveFormDataEnabled() {
        return settings.getValue(saveFormDataKey).getBoolean().or(true);
    }

    public boolean isSavePasswordsEnabled() {
        return settings.getValue(savePasswordsKey).getBoolean().or(true);
    }

    public boolean isLocationEnabled() {
        return settings.getValue(locationEnabledKey).getBoolean().or(true);
    }

    public int getCacheMode() {
        // Falls back to 1 when no integer is stored; the number is handed to
        // LockdownWebViewSettings unchanged.
        return settings.getValue(cacheModeKey).getInteger().or(1);
    }

    public boolean isJScriptEnabled() {
        return settings.getValue(jScriptEnabledKey).getBoolean().or(true);
    }

    public boolean isInitialFocusNeeded() {
        return settings.getValue(needInitialFocusKey).getBoolean().or(true);
    }

    public boolean isDomStorageEnabled() {
        return settings.getValue(domStorageEnabledKey).getBoolean().or(true);
    }

    public boolean isZoomEnabled() {
        return settings.getValue(zoomEnabledKey).getBoolean().or(true);
    }

    public boolean isBuiltInZoomEnabled() {
        return settings.getValue(builtInZoomEnabledKey).getBoolean().or(true);
    }

    public boolean isWideViewEnabled() {
        return settings.getValue(wideViewEnabledKey).getBoolean().or(true);
    }

    public boolean isJScriptNewWindowEnabled() {
        return settings.getValue(jScriptNewWindowEnabledKey).getBoolean().or(true);
    }

    public boolean isDownloadAllowed() {
        // Downloads are the only option that falls back to false; every other boolean getter here
        // falls back to true when unset.
        return settings.getValue(allowDownloadKey).getBoolean().or(false);
    }

    public boolean isFileAccessAllowed() {
        return settings.getValue(allowFileAccessKey).getBoolean().or(true);
    }

    public boolean isFileAccessFromFileUrlAllowed() {
        return settings.getValue(allowFileAccessFromFileUrlKey).getBoolean().or(true);
    }

    public boolean isUniversalAccessFromFileUrlAllowed() {
        return settings.getValue(allowUniversalAccessFromFileUrlKey).getBoolean().or(true);
    }
}
