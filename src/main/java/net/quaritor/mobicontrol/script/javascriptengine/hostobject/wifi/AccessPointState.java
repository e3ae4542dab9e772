package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Enumeration of available access point states.
 */
public enum AccessPointState {

    /**
     * Indicates the currently connected network.
     */
    CURRENT(0),

    /**
     * Indicates the network is disabled.
     */
    DISABLED(1),

    /**
     * Indicates the network is enabled.
     */
    ENABLED(2),

    /**
     * Indicates the state of the network is unknown.
     */
    UNKNOWN(3);

    /**
     * Built once from values() when the class loads.
     */
    private static final EnumEntries<AccessPointState> ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion();

    private final int status;

    /**
     * These codes are what fromAccessPointStatus compares against.
     */
    AccessPointState(final int status) {
        this.status = status;
    }

    public static EnumEntries<AccessPointState> getEntries() {
        return ENTRIES;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Converts status from the access point constants to the AccessPointState enumeration.
     *
     * @param status the status
     * @return the corresponding state
     */
    public static AccessPointState fromAccessPointStatus(final Integer status) {
        return Companion.fromAccessPointStatus(status);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Linear scan over the four states. For example, 2 gives ENABLED, while null or 7 gives
         * UNKNOWN, as does 3 itself.
         */
        public AccessPointState fromAccessPointStatus(final Integer status) {
            for (final AccessPointState current : AccessPointState.values()) {
                if (status != null && current.getStatus() == status.intValue()) {
                    return current;
                }
            }

            return UNKNOWN;
        }
    }
}
