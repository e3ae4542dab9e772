/*
 * Immutable value holding four network flags, with equality, hashing and text all derived from
 * every flag.
 */
package app.jobs;

public final class NetworkState {
    private final boolean connected;
    private final boolean metered;
    private final boolean notRoaming;
    private final boolean validated;

    /**
     * Argument order is connected, validated, metered, notRoaming, which differs from the field
     * order above, so callers must pass validated second.
     */
    public NetworkState(
            boolean connected,
            boolean validated,
            boolean metered,
            boolean notRoaming) {
        super();
        this.connected = connected;
        this.validated = validated;
        this.metered = metered;
        this.notRoaming = notRoaming;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final boolean getMetered() {
        return this.metered;
    }

    public final boolean getNotRoaming() {
        return this.notRoaming;
    }

    public final boolean getValidated() {
        return this.validated;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NetworkState)) return false;
        NetworkState o = (NetworkState) other;
        // Every flag must match; a difference in any single flag makes the two states unequal.
        if (this.connected != o.connected) return false;
        if (this.validated != o.validated) return false;
        if (this.metered != o.metered) return false;
        return this.notRoaming == o.notRoaming;
    }

    @Override
    public int hashCode() {
        // Flags are folded in the order connected, validated, metered, notRoaming with multiplier
        // 31; Boolean.hashCode gives 1231 for true and 1237 for false, so all four false yields
        // 38079808.
        int hash = Boolean.hashCode(this.connected);
        hash = hash * 31 + Boolean.hashCode(this.validated);
        hash = hash * 31 + Boolean.hashCode(this.metered);
        return hash * 31 + Boolean.hashCode(this.notRoaming);
    }

    @Override
    public String toString() {
        // Labels use is-prefixed names even for metered and notRoaming, whose getters are named
        // differently.
        return "NetworkState(isConnected=" + this.connected
                + ", isValidated=" + this.validated
                + ", isMetered=" + this.metered
                + ", isNotRoaming=" + this.notRoaming + ")";
    }
}
