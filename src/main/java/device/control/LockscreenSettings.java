/*
 * Typed read access to the lock screen overlay values kept in SettingsStorage. Every key shares
 * one namespace. Each getter looks up its own key and falls back to 0 for numbers or "" for text,
 * so a missing value reads the same as an empty one.
 */
package device.control;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class LockscreenSettings {

    /**
     * Namespace shared by every key below; changing it orphans values already stored.
     */
    static final String namespace = "LockscreenOverlay";
    static final SettingsKey wallpaperPathKey = SettingsKey.of(namespace, "WallpaperPath");
    static final SettingsKey emergencyPhoneKey = SettingsKey.of(namespace, "EmergencyPhone");
    static final SettingsKey emergencyTitleKey = SettingsKey.of(namespace, "EmergencyTitle");
    static final SettingsKey emergencyIconPathKey = SettingsKey.of(namespace, "EmergencyIconPath");
    static final SettingsKey emergencyIconTopKey = SettingsKey.of(namespace, "EmergencyIconTop");
    static final SettingsKey emergencyIconBottomKey = SettingsKey.of(namespace, "EmergencyIconBottom");
    static final SettingsKey emergencyIconGravityKey = SettingsKey.of(namespace, "EmergencyIconGravity");
    static final SettingsKey enterpriseNameKey = SettingsKey.of(namespace, "EnterpriseName");
    static final SettingsKey enterpriseLogoKey = SettingsKey.of(namespace, "EnterpriseLogo");
    static final SettingsKey enterpriseAddressKey = SettingsKey.of(namespace, "EnterpriseAddress");
    static final SettingsKey enterprisePhoneKey = SettingsKey.of(namespace, "EnterprisePhone");

    /**
     * Backing store; nothing is cached, so every getter reads the current value.
     */
    private final SettingsStorage store;

    @Inject
    public LockscreenSettings(SettingsStorage store) {
        this.store = store;
    }

    /**
     * Numeric getters return 0 when the key is missing or cannot be read as an integer.
     */
    public int getEmergencyIconBottom() {
        return store.get(emergencyIconBottomKey).asInteger().or(0);
    }

    public int getEmergencyIconGravity() {
        return store.get(emergencyIconGravityKey).asInteger().or(0);
    }

    /**
     * Text getters return "" when the key is missing, which LockscreenOverlayConfigurator treats
     * as "clear this part".
     */
    public String getEmergencyIconPath() {
        return store.get(emergencyIconPathKey).asString().or("");
    }

    public int getEmergencyIconTop() {
        return store.get(emergencyIconTopKey).asInteger().or(0);
    }

    public String getEmergencyPhone() {
        return store.get(emergencyPhoneKey).asString().or("");
    }

    public String getEmergencyTitle() {
        return store.get(emergencyTitleKey).asString().or("");
    }

    public String getEnterpriseAddress() {
        return store.get(enterpriseAddressKey).asString().or("");
    }

    public String getEnterpriseLogo() {
        return store.get(enterpriseLogoKey).asString().or("");
    }

    public String getEnterpriseName() {
        return store.get(enterpriseNameKey).asString().or("");
    }

    public String getEnterprisePhone() {
        return store.get(enterprisePhoneKey).asString().or("");
    }

    public String getWallpaperPath() {
        return store.get(wallpaperPathKey).asString().or("");
    }

}
