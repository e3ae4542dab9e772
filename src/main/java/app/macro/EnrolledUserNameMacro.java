/*
 * Expands %enrolleduser_username%, matched in any case, to the enrolled user's name read from the
 * Device settings section.
 */
package app.macro;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import com.google.inject.Inject;

/**
 * Returns username of enrolled user
 */
public class EnrolledUserNameMacro extends BaseMacro {
    private static final SettingsKey USERNAME_KEY = SettingsKey.of("Device", "EnrolledUserName");
    private final SettingsStorage store;

    @Inject
    public EnrolledUserNameMacro(final SettingsStorage store) {
        super("enrolleduser_username");
        this.store = store;
    }

    @Override
    public String getValue() {
        // A missing setting yields "N/A" instead of an empty string.
        return store.getSetting(USERNAME_KEY).asOptional().or("N/A");
    }
}
