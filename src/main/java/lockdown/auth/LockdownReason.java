/*
 * Lists the reasons a lockdown can start, manual or automatic, each with a fixed integer code from
 * getValue. getEntries exposes the constants as a Kotlin EnumEntries list.
 */
package lockdown.auth;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum LockdownReason {
    NONE(0),

    MANUAL_USER(1),

    MANUAL_DEVICE_ACTION(2),

    AUTOMATIC_CRADLE(3),

    AUTOMATIC_SCREEN_TIMEOUT(4),

    AUTOMATIC_SPECIFIC_DURATION(5),

    AUTOMATIC_PROFILE_CHANGE(6),

    AUTOMATIC_AGENT_RESTART(7),

    AUTOMATIC_DEVICE_RESTART(8);

    /**
     * Codes run 0 to 8 in declaration order, so each equals the constant's ordinal; reordering
     * constants would not change their codes.
     */
    private final int value;
    private static final EnumEntries<LockdownReason> entries = EnumEntriesKt.enumEntries(LockdownReason.values());

    LockdownReason(int value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<LockdownReason> getEntries() {
        return entries;
    }

    public final int getValue() {
        return this.value;
    }
}
