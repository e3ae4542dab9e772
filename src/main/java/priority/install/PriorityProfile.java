package priority.install;

import com.google.inject.Inject;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

/**
 * Settings section holding the priority installation timeouts
 */
public final class PriorityProfile extends SectionPayload {
    public static final String SECTION_NAME = "PriorityProfile";
    /**
     * Both keys live in the "PriorityProfile" section. Companion exposes them so other code can
     * read or write the same settings.
     */
    private static final SettingsKey INITIAL_TIMEOUT_KEY = SettingsKey.forSectionAndKey(SECTION_NAME, "InitialTimeoutMilliseconds");
    private static final SettingsKey RECURRENCE_TIMEOUT_KEY = SettingsKey.forSectionAndKey(SECTION_NAME, "RecurrenceTimeoutMilliseconds");
    public static final Companion COMPANION = new Companion();

    /**
     * Constructor with parameters
     *
     * @param storage Parent SettingsStorage associated with this payload
     */
    @Inject
    public PriorityProfile(final SettingsStorage storage) {
        super(SECTION_NAME, storage);
    }

    /**
     * Gets the value for the initial timeout used prior to issuing a notification
     * to the admin that blocker installation did not finish in a reasonable timeframe.
     * <p>
     * Note: This value, in milliseconds, is customizable with the key
     * "InitialTimeoutMilliseconds." Defaults to 5 minutes.
     *
     * @return the initial timeout in milliseconds
     */
    public long getInitialTimeoutMilliseconds() {
        // When the stored value yields no long, the default is 300000 ms, which is 5 × 60 × 1000,
        // i.e. 5 minutes.
        return ((Number) storage.getValue(INITIAL_TIMEOUT_KEY).getLong().or(300000L)).longValue();
    }

    /**
     * Gets the recurrence timeout used for repeating the notification
     * to the admin that blocker installation did not finish in a reasonable timeframe.
     * <p>
     * Note: This value, in milliseconds, is customizable with the key
     * "RecurrenceTimeoutMilliseconds." Defaults to 5 minutes.
     *
     * @return the recurrence timeout in milliseconds
     */
    public long getRecurrenceTimeoutMilliseconds() {
        // Uses the same 300000 ms default but its own key, so the repeat interval can differ from
        // the first delay.
        return ((Number) storage.getValue(RECURRENCE_TIMEOUT_KEY).getLong().or(300000L)).longValue();
    }

    /**
     * The companion object for this class.
     */
    public static final class Companion {
        private Companion() {
        }

        public SettingsKey getInitialTimeoutKey() {
            return PriorityProfile.INITIAL_TIMEOUT_KEY;
        }

        public SettingsKey getRecurrenceTimeoutKey() {
            return PriorityProfile.RECURRENCE_TIMEOUT_KEY;
        }
    }
}
