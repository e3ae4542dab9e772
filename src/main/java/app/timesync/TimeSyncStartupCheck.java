/*
 * At startup, checks that the device clock is not before a fixed minimum date, and sets it to that
 * minimum through TimeSetter if it is. The correction happens only when the package passes the
 * signing check; otherwise a warning is logged.
 */
package app.timesync;

import com.google.inject.Inject;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.schedule.SystemClock2;
import app.afw.AfwPackageChecker;
import app.util2.DateUtils2;

@Subscriber
public class TimeSyncStartupCheck {

    // Jan 01, 2014
    private static final int START_YEAR = 2014;
    private static final int JANUARY = Calendar.JANUARY;
    private static final int FIRST_DAY = 1;

    private static final Logger log = LoggerFactory.getLogger(TimeSyncStartupCheck.class);

    /**
     * Computed once at class load. Only year, month and day are replaced on a Calendar taken at
     * that moment, so the hour, minute, second and millisecond of the load time remain. For
     * example, loading at 10:15 gives a minimum at 10:15 local time.
     */
    private static final long MIN_ALLOWED_TIME;

    private final TimeSetter timeSetter;
    private final AfwPackageChecker signingInfo;
    private final SystemClock2 clock;

    static {
        Calendar calendar = Calendar.getInstance();
        calendar.set(START_YEAR, JANUARY, FIRST_DAY);
        MIN_ALLOWED_TIME = calendar.getTimeInMillis();
    }

    @Inject
    TimeSyncStartupCheck(
            final TimeSetter timeSetter,
            final SystemClock2 clock,
            final AfwPackageChecker signingInfo) {
        this.timeSetter = timeSetter;
        this.signingInfo = signingInfo;
        this.clock = clock;
    }

    @Subscriptions(
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")
    )
    public void enforceMinimumTime() {
        // The start of the current day is compared, so the clock's time of day does not enter the
        // check.
        Date startOfDay = DateUtils2.startOfDay(new Date(clock.now()));

        long currentTime = startOfDay.getTime();
        if (currentTime < MIN_ALLOWED_TIME) {
            adjustTime(MIN_ALLOWED_TIME);
        }
    }

    private void adjustTime(final long adjustedTime) {
        // The clock is set only when isSigned reports true.
        if (signingInfo.isSigned()) {
            log.debug("[timesync] Time will be adjusted to: {}", DateUtils2.formatDate(new Date(adjustedTime)));
            timeSetter.setTime(adjustedTime);
        } else {
            log.warn("[timesync] Not system signed");
        }
    }
}
