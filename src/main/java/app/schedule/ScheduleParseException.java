package app.schedule;

/**
 * An install window that could not be read or computed.
 */
public class ScheduleParseException extends Exception {
    public ScheduleParseException(final String message) {
        super(message);
    }

    public ScheduleParseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
