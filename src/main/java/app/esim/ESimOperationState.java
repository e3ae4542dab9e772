/*
 * Seven states an ESimOperationRecord can hold; the record's enum serializer is built from
 * values(), so its constant order follows this declaration order.
 */
package app.esim;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ESimOperationState {
    NEW,
    STARTED,
    WAITING_USER_TO_RESOLVE_ESIM_ERROR,
    WAITING_USER_TO_ENABLE_ESIM,
    WAITING_USER_TO_DELETE_ESIM,
    SUCCESS,
    FAILURE;

    /**
     * Kotlin EnumEntries view of values(), built once when the class loads.
     */
    private static final EnumEntries<ESimOperationState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ESimOperationState> getEntries() {
        return $ENTRIES;
    }
}
