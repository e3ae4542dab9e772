/*
 * Captures one geofence enter or exit event with its position, time and time zone, and turns it
 * into a notification message. Alerts are built in two ways: by create, from a location and the
 * rule that fired, or by the package-private constructor when the alert store reloads a saved row.
 * toNotification copies every field into the message destination and renders the time as Windows
 * FILETIME ticks rather than epoch milliseconds.
 */
package geofence;

import static app.util2.Preconditions2.checkNotNullWithMessage;

import java.text.DecimalFormat;
import java.util.TimeZone;

import comm.messages.LogEventType;
import comm.messages.NotifyMessage;
import comm.messages.NotifyType;

public class GeofenceAlert {
    /**
     * Factor from milliseconds to 100-nanosecond ticks: 1 ms is 10,000 ticks.
     */
    public static final double TIME_TICKS_SCALE = 1e4d;
    public static final String KEY_TIME = "time";
    public static final String KEY_TYPE = "type";
    public static final String KEY_FENCE_ID = "fenceId";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_TZ = "TZ";
    public static final String NOTIFICATION_MESSAGE = "Standard Notification Message";

    private static final String FIELD_SEPARATOR = "#";
    
    /**
     * Pattern "#" prints whole numbers only, so the tick count has no fraction digits or grouping
     * separators.
     */
    private static final DecimalFormat TIME_FORMAT = new DecimalFormat("#");
    
    private final long timestamp;
    private final LogEventType event;
    private final int fenceId;
    private final double latitude;
    private final double longitude;
    private final String timeZone;

    GeofenceAlert(final long timestamp, final LogEventType event, final int fenceId,
                  final double latitude, final double longitude, final String timeZone) {
        this.timestamp = timestamp;
        this.event = event;
        this.fenceId = fenceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeZone = timeZone;
    }

    /**
     * Synchronized because DecimalFormat is not thread-safe and TIME_FORMAT is one shared
     * instance. The added constant equals CommonConstants.FILETIME_EPOCH_OFFSET_MILLIS. For
     * timestamp 0 the result is (0 + 11644473600000) * 10000 = "116444736000000000".
     */
    private static synchronized String formatTime(final long timestamp) {
        // converts epoch milliseconds to Windows FILETIME ticks (100 ns since 1601)
        return TIME_FORMAT.format((timestamp + 1.16444736E13) * TIME_TICKS_SCALE);
    }

    public static GeofenceAlert create(final GeoPoint location, final FenceRule rule) {
        checkNotNullWithMessage(location, "location parameter can't be null.");
        checkNotNullWithMessage(rule, "rule parameter can't be null.");
        // A rule flagged as exit yields EXITED_GEOFENCE and any other rule yields
        // ENTERED_GEOFENCE. The time is taken when create runs.
        final LogEventType event = rule.isExit() ? LogEventType.EXITED_GEOFENCE : LogEventType.ENTERED_GEOFENCE;
        final long time = System.currentTimeMillis();
        return new GeofenceAlert(time, event, rule.getFenceId(),
                location.getLatitude(), location.getLongitude(), TimeZone.getDefault().getID());
    }

    public LogEventType getEvent() {
        return this.event;
    }

    public int getFenceId() {
        return this.fenceId;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    public NotifyMessage toNotification(final String mac) {
        // Each call builds a new message. The six fields are written under the KEY_ constants, and
        // the type is fixed to the string "0".
        final NotifyMessage msg = new NotifyMessage(NOTIFICATION_MESSAGE, mac, getEvent(), NotifyType.GEOFENCE_LOG);
        msg.getDestination().putString(KEY_TIME, formatTime(getTimestamp()));
        msg.getDestination().putString(KEY_TYPE, "0");
        msg.getDestination().putInteger(KEY_FENCE_ID, getFenceId());
        msg.getDestination().putObject(KEY_LATITUDE, getLatitude());
        msg.getDestination().putObject(KEY_LONGITUDE, getLongitude());
        msg.getDestination().putString(KEY_TZ, getTimeZone());
        return msg;
    }

    @Override
    public String toString() {
        return "GeofenceAlert" +
                "{" +
                "time='" + timestamp + '\'' +
                ", fenceId='" + fenceId + '\'' +
                ", event='" + event + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", TZ='" + timeZone + '\'' +
                '}';
    }
}
