/*
 * Job-processing states with the exact strings used in persistent storage. of maps a stored string
 * back to its constant.
 */
package communication;

import com.google.common.base.Optional;

public enum ProcessJobsState {
    STARTED("STARTED"),
    FINISHED("FINISHED");

    private final String value;

    /**
     * @param value stored string value
     */
    ProcessJobsState(final String value) {
        this.value = value;
    }

    /**
     * @return stored string value
     */
    public String getValue() {
        return value;
    }

    /**
     * The match is exact and case-sensitive: "started" or null returns absent, and "STARTED"
     * returns STARTED.
     */
    public static Optional<ProcessJobsState> of(final String val) {
        for (final ProcessJobsState type : values()) {
            if (type.getValue().equals(val)) {
                return Optional.of(type);
            }
        }
        return Optional.absent();
    }
}
