/*
 * Holds a shared logger, named after AndroidAlarmTimeout rather than this class, plus a string
 * prefix constant for alarm-timeout identifiers.
 */
package app.util2;

import net.quaritor.mobicontrol.util.AndroidAlarmTimeout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AlarmTimeoutLog {
    private static final Logger log = LoggerFactory.getLogger(AndroidAlarmTimeout.class);

    public static final String ALARM_TIMEOUT_PREFIX = "net.quaritor.mobicontrol.util.ALARM_TIMEOUT_";

    public static final Logger getLog() {
        return log;
    }
}
