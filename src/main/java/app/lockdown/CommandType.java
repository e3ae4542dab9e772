/*
 * Names four commands with no attached data and exposes them, in declaration order, as a Kotlin
 * EnumEntries list.
 */
package app.lockdown;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CommandType {
    NONE,
    LOGOUT_USER,
    LOCK_DEVICE,
    WIPE_DEVICE;

    public static EnumEntries<CommandType> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
