/*
 * Three outcome values, exposed through getEntries as a Kotlin EnumEntries list built once from
 * values() during class initialisation.
 */
package app.status;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OutcomeCode {
    SUCCESS,
    FAILURE,
    RETRY;

    public static kotlin.enums.EnumEntries<OutcomeCode> getEntries() {
        return $ENTRIES;
    }

    static {
        OutcomeCode[] $values = values();
        $ENTRIES = EnumEntriesKt.enumEntries($values);
    }

    private static final kotlin.enums.EnumEntries $ENTRIES;
}
