/*
 * Entry point for applying server time settings. It imports settings messages into the config,
 * forwards sync-option changes and cached times to the manager, and resolves a zone from an ID and
 * a display name before setting it. Resolution tries the ID first; a parenthesised UTC offset in
 * the name then overrides it, after passing validation as a GMT offset. The applied zone's ID is
 * stored back in the config as the DST zone name, which the manager's getTimeZone later reads.
 */
package app.timesync;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.messagebus.Message2;
import app.util2.KeyValueStore;
import app.util2.ParseUtils;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeSyncService {

    private static final Logger log = LoggerFactory.getLogger(TimeSyncService.class);

    private static final String GMT_PREFIX = "GMT";
    private static final String UTC_MARKER = "UTC";
    /**
     * Length of both "GMT" and "UTC", so one constant cuts either prefix.
     */
    private static final int GMT_PREFIX_LENGTH = 3;
    /**
     * Exclusive upper bounds: hours run 0 to 23 and minutes 0 to 59.
     */
    private static final int MAX_HOUR = 24;
    private static final int MAX_MINUTE = 60;
    private static final int MAX_OFFSET_DIGITS = 2;

    private final TimeSyncManager timeSyncManager;
    private final TimeSyncConfig config;
    private final TimeCacheStorage timeCacheStorage;

    @Inject
    TimeSyncService(TimeSyncManager timeSyncManager,
                    TimeSyncConfig config,
                    TimeCacheStorage timeCacheStorage) {
        this.timeSyncManager = timeSyncManager;
        this.config = config;
        this.timeCacheStorage = timeCacheStorage;
    }

    private static TimeZone resolveTimeZone(final String timeZoneId, final String timeZoneName) {
        // Try to get the time zone directly by ID
        log.debug("zoneId={}, zoneName={}", timeZoneId, timeZoneName);
        // An absent result is not yet fatal here, because the name may still supply an offset.
        Optional<TimeZone> timeZone = TimeZoneUtils.parseTimeZone(timeZoneId);

        // A UTC offset given in the time zone name takes precedence over the ID
        int openPos = timeZoneName.indexOf('(');
        int closePos = timeZoneName.indexOf(')');
        int utcPos = timeZoneName.indexOf(UTC_MARKER);
        // All of these must hold: an opening parenthesis, more than three characters from it to
        // the closing one, and "UTC" somewhere after the first character. Example: "(UTC+05:30)
        // Kolkata" has open at 0, close at 10 and UTC at 1.
        if (openPos >= 0 && closePos - openPos > GMT_PREFIX_LENGTH && utcPos > 0
                && timeZoneName.length() > GMT_PREFIX_LENGTH) {
            String utcOffset = timeZoneName.substring(openPos + 1, closePos);
            // The first three characters inside the parentheses are replaced by GMT, so
            // "UTC+05:30" becomes "GMT+05:30" and a bare "(UTC)" becomes "GMT".
            String gmtOffset = GMT_PREFIX + utcOffset.substring(GMT_PREFIX_LENGTH, utcOffset.length());
            // An offset in the name that fails validation throws, even when the ID alone resolved.
            if (!isValidGmtOffset(gmtOffset)) {
                throw new IllegalArgumentException("Unknown timezone ID");
            }
            // TimeZone.getTimeZone never returns null, so the Optional is always present after
            // this line.
            timeZone = Optional.fromNullable(TimeZone.getTimeZone(gmtOffset));
        }

        if (timeZone.isPresent()) {
            return timeZone.get();
        } else {
            // Reached only when the ID did not parse and the name held no offset.
            throw new IllegalArgumentException("Unknown timezone ID");
        }
    }

    /**
     * Accepts "GMT" alone, or GMT plus a sign, one or two hour digits below 24, a colon, and up to
     * two minute digits below 60. "GMT+5:30" passes; "GMT+24:00" fails.
     */
    private static boolean isValidGmtOffset(final String gmt) {
        // If time zone is being set to UTC, return true
        if (GMT_PREFIX.equals(gmt)) {
            // A plain "GMT" needs no offset checks.
            return true;
        }

        // Check the format of the GMT offset
        if (gmt.length() > GMT_PREFIX_LENGTH && GMT_PREFIX.equals(gmt.substring(0, GMT_PREFIX_LENGTH))) {
            // Extract the actual offset from the string
            String offsetString = gmt.substring(GMT_PREFIX_LENGTH, gmt.length());

            // Check the length and ":" format of the GMT offset
            if (offsetString.length() >= 5 && offsetString.indexOf(':') > 0 &&
                (offsetString.charAt(0) == '-' || offsetString.charAt(0) == '+')) {
                // Check the hour and minute values of the GMT offset
                String hour = offsetString.substring(1, offsetString.indexOf(':'));
                // The hour is the text between the sign and the colon, so "+5:30" gives "5".
                Optional<Integer> hourInt = ParseUtils.parseInt(hour);
                // At most two digits and below 24, so "+123:00" fails on its length.
                if (hour.length() <= MAX_OFFSET_DIGITS && hourInt.isPresent() && hourInt.get() < MAX_HOUR) {
                    String min = offsetString.substring(offsetString.indexOf(':') + 1,
                            offsetString.length());
                    Optional<Integer> minInt = ParseUtils.parseInt(min);
                    // Minutes must parse, have at most two digits and stay below 60, so "+05:75"
                    // fails. The length check above already rejects "+5:3".
                    if (min.length() <= MAX_OFFSET_DIGITS && minInt.isPresent() && minInt.get() < MAX_MINUTE) {
                        return true;
                    }
                }
            }
        }
        // Any other shape, such as a missing sign or colon, is rejected.
        return false;
    }

    void applyPendingChanges() {
        // Only the config's time zone values are reset here; nothing is sent to the manager.
        config.resetTimeZoneValues();
    }

    void updateSyncOptions(boolean state) {
        log.debug("resetting system time sync options, new state: {}", state);
        // The state is passed unchanged; what true and false do depends on the bound backend.
        timeSyncManager.resetSyncOptions(state);
    }

    SyncMode getSettingsState() {
        return config.getServerType();
    }

    void applySettingsCommand(Message2 message) {
        // The settings arrive as one string under "settings" in the message data and are parsed
        // into key-value pairs before the import.
        String settingsString = message.getData().getString("settings");
        KeyValueStore settings = new KeyValueStore(settingsString);
        config.importFrom(settings);
    }

    void syncFromCache() {
        long cached = config.getSyncTimerMs();
        // 0 means no value is set, so the clock is left alone.
        if (cached != 0) {
            timeSyncManager.setTime(cached);
            // The cache is updated without checking the result of setTime.
            timeCacheStorage.setCachedTime(cached);
        }
    }

    public void applyTimeZone(final String timeZoneId, final String timeZoneName) {
        // May throw IllegalArgumentException before anything changes.
        TimeZone timeZone = resolveTimeZone(timeZoneId, timeZoneName);

        String timeZoneID = timeZone.getID();
        timeSyncManager.setTimeZone(timeZoneID);
        // Stored even when setTimeZone returned false.
        config.setDstTimeZoneName(timeZoneID);
    }

    void applyAutoTimeZone() {
        // Acts only when zone sync is on and automatic time sync is off. The stored DST name
        // serves as the ID, and the standard name can supply a UTC offset that overrides it.
        if (config.isTimeZoneSyncEnabled() && config.isAutoTimeSyncDisabled()) {
            applyTimeZone(
                    config.getDstTimeZoneName(),
                    config.getStdTimeZoneName());
        }
    }
}
