/*
 * Expands %enrolleduser_upn%, matched in any case, to the enrolled user's UPN read from the Device
 * settings section.
 */
package app.macro;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import com.google.inject.Inject;

/**
 * Returns UPN of enrolled user
 */
public class EnrolledUserUpnMacro extends BaseMacro {
    private static final SettingsKey UPN_KEY = SettingsKey.of("Device", "EnrolledUserUpn");
    private final SettingsStorage store;

    @Inject
    public EnrolledUserUpnMacro(final SettingsStorage store) {
        super("enrolleduser_upn");
        this.store = store;
    }

    @Override
    public String getValue() {
        // A missing setting yields "N/A" instead of an empty string.
        return store.getSetting(UPN_KEY).asOptional().or("N/A");
    }
}
