package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;

/**
 * How the stored program control list is used; stored as its number.
 */
public enum ProgramControlMode {
    BLACKLIST(1),
    WHITELIST(2);

    private final int value;

    ProgramControlMode(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the mode stored as this number, absent for none (0) or an unknown number
     */
    public static Optional<ProgramControlMode> fromInt(final Integer value) {
        for (ProgramControlMode mode : values()) {
            if (value != null && mode.value == value) {
                return Optional.of(mode);
            }
        }
        return Optional.absent();
    }
}
