/*
 * Works out when the next expiring-password reminder should fire. The schedule is a
 * comma-separated string of six integers: three day thresholds, then three intervals in
 * milliseconds. It is read from the "policy"/"PWD_INT" setting, or DEFAULT_SCHEDULE when none is
 * stored. init and resetInterval parse it into dateRanges and intervals. getNextTime then picks
 * the interval that matches the days left, except on its first call, which waits one minute.
 * Returned times are on the SystemClock.elapsedRealtime clock.
 */
package net.quaritor.mobicontrol.auth;

import android.os.SystemClock;

import com.google.inject.Inject;

import app.util2.ParseUtils;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.BaseAdminRunnableWithResult;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.policycheck.PolicyChecker;
import app.policycheck.PolicyScheduler;

/**
 * Annoy scheduler. Sends reminders to the user at intervals that depend on the days left before the password expires.
 */
public class ExpiringPasswordPolicyScheduler implements PolicyScheduler {
    /**
     * Indices into intervals for the three reminder levels.
     */
    public static final int LIGHT_WARNING = 0;
    public static final int MEDIUM_WARNING = 1;
    public static final int HARD_WARNING = 2;
    static final int INITIAL_INTERVAL = 60000;
    private static final String INTERVALS_KEY = "PWD_INT";
    private static final String POLICY_CHECK = "policy";
    /**
     * Defaults: warnings start 7 days out, medium below 3 days and hard at 1 day or less. The
     * intervals are 86400000 ms (24 h), 7200000 ms (2 h) and 900000 ms (15 min).
     */
    private static final String DEFAULT_SCHEDULE = "7,3,1,86400000,7200000,900000"; // Format: Days-Light,Days-Medium,Days-Hard,Light,Medium,Hard
    private static final int ONE_MINUTE = 60000;
    private static final Logger LOGGER = LoggerFactory.getLogger(ExpiringPasswordPolicyScheduler.class);
    private final SettingsStorage settingsStorage;
    private final PasswordExpirationManager expirationManager;
    private final AdminContext adminContext;
    private String warningIntervals;
    /**
     * Starts at INITIAL_INTERVAL, so getNextTime can recognize its first call.
     */
    private int annoyInterval = INITIAL_INTERVAL;
    /**
     * Stays all zeros until a schedule is parsed.
     */
    private int[] dateRanges = new int[3];

    private int[] intervals = new int[3];

    @Inject
    public ExpiringPasswordPolicyScheduler(SettingsStorage settingsStorage, PasswordExpirationManager expirationManager,
                                           AdminContext adminContext) {
        this.settingsStorage = settingsStorage;
        this.expirationManager = expirationManager;
        this.adminContext = adminContext;
    }

    private int getAnnoyInterval(int daysToExpire) {
        // select offset depending on the days position
        if (daysToExpire < dateRanges[1]) {
            if (daysToExpire > dateRanges[2]) {
                return intervals[MEDIUM_WARNING];
            } else {
                return intervals[HARD_WARNING];
            }
        } else {
            return intervals[LIGHT_WARNING];
        }
    }

    private void parseIntervals(String str) {
        // Expects at least six parts; a shorter string throws ArrayIndexOutOfBoundsException, and
        // parts after the sixth are ignored.
        String[] parts = str.split(",");
        dateRanges[0] = ParseUtils.parseInt(parts[0]).get();
        dateRanges[1] = ParseUtils.parseInt(parts[1]).get();
        dateRanges[2] = ParseUtils.parseInt(parts[2]).get();
        intervals[0] = ParseUtils.parseInt(parts[3]).get();
        intervals[1] = ParseUtils.parseInt(parts[4]).get();
        intervals[2] = ParseUtils.parseInt(parts[5]).get();
    }

    private void readValuesFromStorage(SettingsStorage settingsStorage) {
        SettingsKey key = SettingsKey.create(POLICY_CHECK, INTERVALS_KEY);
        // The stored schedule is used when present; otherwise the default string applies.
        warningIntervals = settingsStorage.getValue(key).getString().or(DEFAULT_SCHEDULE);
    }

    /**
     * @return days to expire
     */
    protected Integer daysToExpire() {
        return getAdminContext().execute(new BaseAdminRunnableWithResult<Integer, RuntimeException>(Integer.MAX_VALUE,
                "ExpiringPasswordPolicyScheduler.daysToExpire") {

            @Override
            public Integer run() {
                // Runs inside AdminContext.execute; Integer.MAX_VALUE is the first value handed to
                // the runnable's constructor.
                return expirationManager.daysToExpire();
            }
        });
    }

    protected AdminContext getAdminContext() {
        return adminContext;
    }

    /**
     * Gets next time for the annoy scheduler. The interval depends on the number of days to expire;
     * the first call uses the initial interval.
     *
     * @return time to next warning
     */
    @Override
    public long getNextTime() {
        // get intervals and choose the closest value
        final int localAnnoyInterval = annoyInterval;
        // The new interval is computed and stored every call, but the first call still returns one
        // minute. For example, with defaults and 2 days left, the first call returns 60000 and
        // later calls return 7200000.
        annoyInterval = getAnnoyInterval(daysToExpire());
        int interval = INITIAL_INTERVAL == localAnnoyInterval ? INITIAL_INTERVAL : annoyInterval;
        LOGGER.debug("getNextTime() {}", interval);
        // elapsedRealtime counts milliseconds since boot, including sleep, so the result is
        // unaffected by wall-clock changes.
        return SystemClock.elapsedRealtime() + interval;
    }

    public int getNumberOfDaysToStartWarningBeforeExpiration() {
        // The warning window used by the expiring checker: 7 with the default schedule, 0 before
        // any parse.
        return dateRanges[0];
    }

    @Override
    public void init(final PolicyChecker policy) {
        // Re-reads storage on each init, so a changed schedule takes effect the next time the
        // checker fetches the scheduler.
        readValuesFromStorage(settingsStorage);
        final String s = warningIntervals;
        parseIntervals(s);
    }

    @Override
    public void resetInterval() {
        // Applies the built-in schedule and ignores the stored one until the next init;
        // annoyInterval keeps its current value.
        warningIntervals = DEFAULT_SCHEDULE;
        final String s = warningIntervals;
        parseIntervals(s);
    }
}
