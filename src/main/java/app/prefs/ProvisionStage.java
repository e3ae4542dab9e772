package app.prefs;

import com.google.common.base.Optional;

/**
 * Where the agent stands in Android for Work provisioning; {@link AfwPreferences} stores it by
 * its number.
 */
public enum ProvisionStage {
    /** Nothing has been provisioned yet. */
    NOT_PROVISION(0),
    /** The device is managed without the agent's own provisioning (e.g. set up outside it). */
    OUTSIDE_PROVISION(1),
    IN_PROGRESS_PROVISION(2),
    COMPLETED_PROVISION(3),
    FAILED_PROVISION(4);

    private final int stage;

    ProvisionStage(int stage) {
        this.stage = stage;
    }

    public int getStage() {
        return stage;
    }

    /** The stage stored as {@code stage}; absent for a number that names none. */
    public static Optional<ProvisionStage> fromInt(int stage) {
        for (ProvisionStage value : values()) {
            if (value.stage == stage) {
                return Optional.of(value);
            }
        }
        return Optional.absent();
    }
}
