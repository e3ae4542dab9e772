package net.quaritor.mobicontrol.shield.activation;

import com.google.common.base.Optional;

/**
 * The state of a stored licence, kept in the settings as its number. 0 is what a missing entry
 * reads as, so it stands for no state: {@link #of(int)} gives no state for it.
 */
public final class LicenseState {
    private static final int NONE = 0;

    private final int value;

    private LicenseState(int value) {
        this.value = value;
    }

    /**
     * The state stored as this number, absent for 0 (nothing stored).
     */
    public static Optional<LicenseState> of(int value) {
        return value == NONE ? Optional.<LicenseState>absent() : Optional.of(new LicenseState(value));
    }

    /**
     * The number the state is stored as.
     */
    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LicenseState && ((LicenseState) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "LicenseState{" + value + '}';
    }
}
