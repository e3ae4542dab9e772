/*
 * Expands %enrolleduser_email%, matched in any case, to the enrolled user's email read from the
 * Device settings section.
 */
package app.macro;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import com.google.inject.Inject;

/**
 * Returns email of enrolled user
 */
public class EnrolledUserEmailMacro extends BaseMacro {
    private static final SettingsKey EMAIL_KEY = SettingsKey.of("Device", "EnrolledUserEmail");
    private final SettingsStorage store;

    @Inject
    public EnrolledUserEmailMacro(final SettingsStorage store) {
        super("enrolleduser_email");
        this.store = store;
    }

    @Override
    public String getValue() {
        // A missing setting yields "N/A" instead of an empty string.
        return store.getSetting(EMAIL_KEY).asOptional().or("N/A");
    }
}
