/*
 * Reads two boolean telephony flags from the "TelephonyInfo" section of the settings storage; the
 * class offers no way to write them.
 */
package app.agent2;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class TelephonyInfoStorage {

    private static final String SECTION_NAME = "TelephonyInfo";
    private static final SettingsKey USE_DEFAULT_PHONE_NUMBER_KEY = SettingsKey.of(SECTION_NAME, "UseDefaultPhoneNumber");
    private static final SettingsKey TRY_NETWORK_ISO_FIRST_KEY = SettingsKey.of(SECTION_NAME, "TryNetworkIsoFirst");

    private final SettingsStorage preferences;

    @Inject
    public TelephonyInfoStorage(SettingsStorage preferences) {
        this.preferences = preferences;
    }

    public boolean tryNetworkIsoFirst() {
        // An absent value yields false, and each call reads the storage again rather than caching
        // the result.
        return preferences.getValue(TRY_NETWORK_ISO_FIRST_KEY).asBoolean().or(Boolean.FALSE);
    }

    public boolean useDefaultPhoneNumber() {
        return preferences.getValue(USE_DEFAULT_PHONE_NUMBER_KEY).asBoolean().or(Boolean.FALSE);
    }
}
