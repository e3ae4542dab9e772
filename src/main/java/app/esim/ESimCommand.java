/*
 * Enumerates the two eSIM commands, each paired with the lowercase action name that
 * ESimPolicyParameters compares with the first policy argument.
 */
package app.esim;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ESimCommand {
    ADD_ESIM("add"),
    REMOVE_ESIM("remove");

    /**
     * Kotlin EnumEntries view of values(), built once when the class loads.
     */
    private static final EnumEntries<ESimCommand> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String actionName;

    ESimCommand(final String actionName) {
        this.actionName = actionName;
    }

    public static EnumEntries<ESimCommand> getEntries() {
        return $ENTRIES;
    }

    public final String getActionName() {
        return actionName;
    }
}
