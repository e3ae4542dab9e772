/*
 * Defines three authentication kinds, each with a fixed integer code (UNSPECIFIED uses -1), and
 * exposes them as a Kotlin EnumEntries list.
 */
package app.lockdown;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AuthType{
    UNSPECIFIED(-1),
    USER_CREDENTIALS(0),
    NFC(1);

    public static EnumEntries<AuthType> getEntries() {
        return $ENTRIES;
    }

    private final int value;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private AuthType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
