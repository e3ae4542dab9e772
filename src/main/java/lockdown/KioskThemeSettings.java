/*
 * Reads kiosk theme values from the "KioskTheme" settings section: base colors, background colors
 * and icon file names for the unlock, auth-provider and NFC-auth screens, plus whether a logout
 * option is shown. Each getter builds its key with sectionKey and reads storage on every call,
 * applying a default when nothing is stored. The class only reads; the constructor hands the same
 * section name and storage to SectionPayload.
 */
package lockdown;

import com.google.inject.Inject;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public final class KioskThemeSettings extends SectionPayload {
    private static final String SECTION_NAME = "KioskTheme";
    /**
     * Fallback for the three base-color getters only; background colors and icon file names fall
     * back to an empty string instead.
     */
    private static final String DEFAULT_COLOR = "#004ECC";
    private static final String SHOW_LOGOUT_OPTION_KEY = "ShowLogoutOption";
    private static final String AUTH_PROVIDER_BASE_COLOR_KEY = "AuthProvider_BaseColor";
    private static final String AUTH_PROVIDER_BG_COLOR_KEY = "AuthProvider_BgColor";
    private static final String AUTH_PROVIDER_ICON_FILE_KEY = "AuthProvider_IconFileName";
    private static final String NFC_AUTH_BASE_COLOR_KEY = "NfcAuth_BaseColor";
    private static final String NFC_AUTH_BG_COLOR_KEY = "NfcAuth_BgColor";
    private static final String NFC_AUTH_ICON_FILE_KEY = "NfcAuth_IconFileName";
    private static final String UNLOCK_BASE_COLOR_KEY = "Unlock_BaseColor";
    private static final String UNLOCK_BG_COLOR_KEY = "Unlock_BgColor";
    private static final String UNLOCK_ICON_FILE_KEY = "Unlock_IconFileName";
    public static final Companion Companion = new Companion();

    @Inject
    public KioskThemeSettings(SettingsStorage storage) {
        super("KioskTheme", storage);
    }

    private final SettingsKey sectionKey(String key) {
        // Example: sectionKey("Unlock_BgColor") gives the key with section KioskTheme and name
        // Unlock_BgColor.
        return SettingsKey.of(SECTION_NAME, key);
    }

    public final String getUnlockBaseColor() {
        String value = storage.get(this.sectionKey("Unlock_BaseColor")).asString().or(DEFAULT_COLOR);
        return value;
    }

    public final String getUnlockBgColor() {
        // An empty result means no background color is stored, so callers get "" rather than null.
        String value = storage.get(this.sectionKey("Unlock_BgColor")).asString().or("");
        return value;
    }

    public final String getUnlockIconFileName() {
        // Empty when no icon file name is stored.
        String value = storage.get(this.sectionKey("Unlock_IconFileName")).asString().or("");
        return value;
    }

    public final String getAuthProviderBaseColor() {
        String value = storage.get(this.sectionKey("AuthProvider_BaseColor")).asString().or(DEFAULT_COLOR);
        return value;
    }

    public final String getAuthProviderBgColor() {
        String value = storage.get(this.sectionKey("AuthProvider_BgColor")).asString().or("");
        return value;
    }

    public final String getAuthProviderIconFileName() {
        String value = storage.get(this.sectionKey("AuthProvider_IconFileName")).asString().or("");
        return value;
    }

    public final String getNfcAuthBaseColor() {
        String value = storage.get(this.sectionKey("NfcAuth_BaseColor")).asString().or(DEFAULT_COLOR);
        return value;
    }

    public final String getNfcAuthBgColor() {
        String value = storage.get(this.sectionKey("NfcAuth_BgColor")).asString().or("");
        return value;
    }

    public final String getNfcAuthIconFileName() {
        String value = storage.get(this.sectionKey("NfcAuth_IconFileName")).asString().or("");
        return value;
    }

    public final boolean isLogoutOptionShown() {
        // Defaults to true, so the logout option is shown unless the setting is stored as false.
        Boolean value = storage.get(this.sectionKey("ShowLogoutOption")).asBoolean().or(true);
        return value;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
