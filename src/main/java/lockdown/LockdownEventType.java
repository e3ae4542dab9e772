/*
 * Enumerates lockdown event kinds, each carrying an integer id that matches its position, from
 * NONE at 0 to LOCKDOWN_FOREGROUND_APP at 20. Most conditions appear as applied/removed or
 * success/failure pairs on consecutive ids.
 */
package lockdown;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LockdownEventType {
    NONE(0),
    LOCKDOWN_GENERAL_APPLIED(1),
    LOCKDOWN_GENERAL_REMOVED(2),
    LOCKDOWN_LOGIN_SUCCESS(3),
    LOCKDOWN_LOGIN_FAILURE(4),
    LOCKDOWN_LOGOUT_SUCCESS(5),
    LOCKDOWN_LOGOUT_FAILURE(6),
    LOCKDOWN_SPEED_APPLIED(7),
    LOCKDOWN_SPEED_REMOVED(8),
    LOCKDOWN_CELLULAR_APPLIED(9),
    LOCKDOWN_CELLULAR_REMOVED(10),
    LOCKDOWN_BATTERY_APPLIED(11),
    LOCKDOWN_BATTERY_REMOVED(12),
    LOCKDOWN_DISCONNECT_APPLIED(13),
    LOCKDOWN_DISCONNECT_REMOVED(14),
    LOCKDOWN_GEOFENCE_APPLIED(15),
    LOCKDOWN_GEOFENCE_REMOVED(16),
    LOCKDOWN_POST_AUTH_APPLIED(17),
    LOCKDOWN_POST_AUTH_REMOVED(18),
    LOCKDOWN_BATTERY_CHARGING(19),
    LOCKDOWN_FOREGROUND_APP(20);

    /**
     * Entries list built once from values(). getEntries returns this shared list instead of
     * copying an array on each call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int eventTypeId;

    LockdownEventType(int eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    /**
     * The id is stored explicitly rather than taken from ordinal, so reordering constants keeps
     * ids stable; any new constant needs a unique id of its own.
     */
    public final int getEventTypeId() {
        return eventTypeId;
    }

    public static EnumEntries<LockdownEventType> getEntries() {
        return $ENTRIES;
    }
}
