/*
 * Expands %enrolleduser_domain%, matched in any case, to the enrolled user's domain read from the
 * Device settings section.
 */
package app.macro;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import com.google.inject.Inject;

/**
 * Returns domain of enrolled user
 */
public class EnrolledUserDomainMacro extends BaseMacro {
    private static final SettingsKey DOMAIN_KEY = SettingsKey.of("Device", "EnrolledUserDomain");
    private final SettingsStorage store;

    @Inject
    public EnrolledUserDomainMacro(final SettingsStorage store) {
        super("enrolleduser_domain");
        this.store = store;
    }

    @Override
    public String getValue() {
        // A missing setting yields "N/A" instead of an empty string.
        return store.getSetting(DOMAIN_KEY).asOptional().or("N/A");
    }
}
