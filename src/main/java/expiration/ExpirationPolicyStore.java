package expiration;

import android.os.SystemClock;

import com.google.inject.Inject;

import app.policycheck.PolicyChecker;
import app.policycheck.PolicyScheduler;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.ParseUtils;

/**
 * The schedule of the expired password check. The first check runs a minute after the receivers
 * are registered; later ones at the hard interval of the password warning schedule that the
 * expiring check reads (section "policy", key "PWD_INT": days-light, days-medium, days-hard,
 * light, medium, hard intervals in milliseconds), as an expired password is past the last
 * warning stage.
 */
public class ExpirationPolicyStore implements PolicyScheduler {

    static final int INITIAL_INTERVAL = 60000;
    private static final SettingsKey INTERVALS_KEY = SettingsKey.create("policy", "PWD_INT");
    private static final String DEFAULT_SCHEDULE = "7,3,1,86400000,7200000,900000";
    private static final int HARD_INTERVAL_FIELD = 5;

    private final SettingsStorage settingsStorage;
    private long interval = Long.parseLong(DEFAULT_SCHEDULE.split(",")[HARD_INTERVAL_FIELD]);
    private boolean first = true;

    @Inject
    public ExpirationPolicyStore(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    @Override
    public long getNextTime() {
        final long next = first ? INITIAL_INTERVAL : interval;
        first = false;
        return SystemClock.elapsedRealtime() + next;
    }

    /**
     * Reads the hard interval of the stored schedule; a schedule without it, or with a value that
     * is no positive number, leaves the default (15 minutes).
     */
    @Override
    public void init(PolicyChecker policy) {
        final String[] parts = settingsStorage.getValue(INTERVALS_KEY).getString().or(DEFAULT_SCHEDULE).split(",");
        if (parts.length > HARD_INTERVAL_FIELD) {
            final Long stored = ParseUtils.parseLong(parts[HARD_INTERVAL_FIELD].trim()).orNull();
            if (stored != null && stored > 0) {
                interval = stored;
            }
        }
    }

    /**
     * The expired check keeps its interval once the password is valid again.
     */
    @Override
    public void resetInterval() {
    }
}
