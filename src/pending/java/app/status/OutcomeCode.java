package app.status;

import zh.EnumEntries;
import zh.EnumEntriesFactory;

public enum OutcomeCode {
    SUCCESS,
    FAILURE,
    RETRY;

    public static EnumEntries<OutcomeCode> getEntries() {
        return $ENTRIES;
    }

    static {
        // The entries come from values(), so they keep declaration order: SUCCESS, FAILURE, RETRY.
        OutcomeCode[] $values = values();
        $ENTRIES = EnumEntriesFactory.enumEntries($values);
    }

    private static final EnumEntries $ENTRIES;
}
