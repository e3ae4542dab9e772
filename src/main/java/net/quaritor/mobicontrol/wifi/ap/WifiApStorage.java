/*
 * Reads a Wi-Fi access point configuration from the "WifiAp" section of settings storage and
 * returns it as a WifiApConfiguration. The SSID, security type and password are read as separate
 * keys, and the stored password is decrypted with StringCipher before it is parsed. Missing values
 * fall back to an empty SSID, security type 0 and an empty password. Companion exposes the three
 * keys so other code can address the same entries.
 */
package net.quaritor.mobicontrol.wifi.ap;

import app.certificate.StringCipher;

import app.util2.Password;

import javax.inject.Inject;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public final class WifiApStorage extends SectionPayload {
    public static final Companion Companion = new Companion();

    private static final String WIFI_AP_SECTION = "WifiAp";

    private static final SettingsKey WIFI_SSID;
    private static final SettingsKey WIFI_SECURITY_TYPE;
    private static final SettingsKey WIFI_PASSWORD;

    static {
        SettingsKey forSectionAndKey = SettingsKey.of("WifiAp", "SSID");
        WIFI_SSID = forSectionAndKey;
        SettingsKey forSectionAndKey2 = SettingsKey.of("WifiAp", "SecurityType");
        WIFI_SECURITY_TYPE = forSectionAndKey2;
        SettingsKey forSectionAndKey3 = SettingsKey.of("WifiAp", "Password");
        WIFI_PASSWORD = forSectionAndKey3;
    }

    @Inject
    public WifiApStorage(SettingsStorage storage) {
        super(WIFI_AP_SECTION, storage);
    }

    /**
     * Returns the empty password when the key is absent or when the decrypted text does not parse,
     * so callers never receive null.
     */
    private final Password getPassword() {
        String password = storage.find(WIFI_PASSWORD).asOptionalString().orNull();
        if (password != null) {
            Password.Factory factory = Password.FACTORY;
            String decrypted = StringCipher.decrypt(password, false);
            Password parsed = factory.fromCharSequence(decrypted);
            if (parsed != null) {
                return parsed;
            }
        }
        return Password.FACTORY.empty();
    }

    /**
     * An absent key yields 0, which getWifiApConfiguration passes to WifiApSecurityType.fromType
     * like any stored value.
     */
    private final int getSecurityType() {
        Object securityType = storage.find(WIFI_SECURITY_TYPE).asOptionalInt().or(0);
        return ((Number) securityType).intValue();
    }

    private final String getSsid() {
        Object ssid = storage.find(WIFI_SSID).asOptionalString().or("");
        return (String) ssid;
    }

    /**
     * Each call reads all three keys from storage again, so the result reflects the settings at
     * the moment of the call.
     */
    public final WifiApConfiguration getWifiApConfiguration() {
        return new WifiApConfiguration(getSsid(), getPassword(), WifiApSecurityType.fromType(getSecurityType()));
    }

    public static final class Companion {
        public final SettingsKey getWIFI_PASSWORD() {
            return WifiApStorage.WIFI_PASSWORD;
        }

        public final SettingsKey getWIFI_SECURITY_TYPE() {
            return WifiApStorage.WIFI_SECURITY_TYPE;
        }

        public final SettingsKey getWIFI_SSID() {
            return WifiApStorage.WIFI_SSID;
        }

        private Companion() {
        }

    }
}
