package app.lockdown;

/**
 * A kiosk user's sign-in or sign-out event as stored for the identity provider: its row id, its
 * type, the event's JSON and when it happened (milliseconds, UTC).
 */
public final class LockdownAuthEvent {
    private final int id;
    private final String eventType;
    private final String eventData;
    private final long timestamp;

    public LockdownAuthEvent(int id, String eventType, String eventData, long timestamp) {
        this.id = id;
        this.eventType = eventType;
        this.eventData = eventData == null ? "" : eventData;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventData() {
        return eventData;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
