package app.restrictions2;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

/**
 * Reads the "Prevent agent un-enrollment" setting, whose key is also used by {@link AuthProfileValidator}.
 */
public class PreventUnenrollmentCheck {
    /**
     * AuthProfileValidator reads this key directly, so renaming it changes both checks.
     */
    protected static final SettingsKey preventUnenrollmentKey = SettingsKey.of("AgentSettings", "PreventUnenrollment");
    private final SettingsStorage settingsStorage;

    @Inject
    public PreventUnenrollmentCheck(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Checks whether Prevent agent un-enrollment is enabled.
     *
     * @return true Prevent agent un-enrollment is enabled
     */
    public boolean isPreventUnenrollment() {
        // An absent value counts as false, so prevention stays off until the setting is stored.
        return settingsStorage.get(preventUnenrollmentKey).getBoolean().or(false);
    }
}
