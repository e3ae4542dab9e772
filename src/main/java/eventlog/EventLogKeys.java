/*
 * Holds the payload key under which event log entries travel in messages.
 */
package eventlog;

public final class EventLogKeys {
    public static final String MESSAGE = "message";

    private EventLogKeys() {
        // ensure non-instantiability
    }
}
