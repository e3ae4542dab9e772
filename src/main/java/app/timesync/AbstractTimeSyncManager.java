/*
 * Base for the time sync managers: holds the sync config, reports the configured time zone, and
 * turns a zone string into an ID the platform knows. When the string is not a known ID, it falls
 * back to a zone with the same raw offset and no daylight saving time. Subclasses inherit
 * isSupported returning true.
 */
package app.timesync;

import com.google.common.base.Optional;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTimeSyncManager implements TimeSyncManager {

    private static final Logger log = LoggerFactory.getLogger(AbstractTimeSyncManager.class);

    private final TimeSyncConfig timeSyncSettings;

    public AbstractTimeSyncManager(TimeSyncConfig timeSyncSettings) {
        this.timeSyncSettings = timeSyncSettings;
    }

    /**
     * Returns the input unchanged when TimeZoneUtils lists it. Otherwise it parses the string,
     * gathers every platform ID that shares that zone's raw offset, and returns the first one
     * without DST. If none qualifies, it logs a warning and returns the original string.
     */
    protected String toValidTimeZoneId(final String timeZone) {
        if (TimeZoneUtils.AVAILABLE_IDS.contains(timeZone)) {
            return timeZone;
        }

        Optional<TimeZone> dstTimeZone = TimeZoneUtils.parseTimeZone(timeZone);
        String[] ids = java.util.TimeZone.getAvailableIDs(dstTimeZone.get().getRawOffset());

        for (String id : ids) {
            final java.util.TimeZone timeZoneForId = java.util.TimeZone.getTimeZone(id);
            if (!timeZoneForId.useDaylightTime()) {
                return timeZoneForId.getID();
            }
        }
        log.warn("Could not find available ID without DST");
        return timeZone;
    }

    @Override
    public TimeZone getTimeZone() {
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unrecognised
        // stored name yields GMT. Only a null name falls back to the device default.
        Optional<String> timeZoneName = Optional.fromNullable(timeSyncSettings.getDstTimeZoneName());
        if (timeZoneName.isPresent()) {
            return TimeZone.getTimeZone(timeZoneName.get());
        }
        return TimeZone.getDefault();
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
