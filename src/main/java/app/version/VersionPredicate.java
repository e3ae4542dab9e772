package app.version;

/**
 * A range of versions that a detector maps to one MDM.
 */
public final class VersionPredicate {
    private final SyveTroAppInfo lower;
    private final SyveTroAppInfo upper;

    private VersionPredicate(SyveTroAppInfo lower, SyveTroAppInfo upper) {
        this.lower = lower;
        this.upper = upper;
    }

    /**
     * From lower (included) up to upper (left out).
     */
    public static VersionPredicate range(SyveTroAppInfo lower, SyveTroAppInfo upper) {
        return new VersionPredicate(lower, upper);
    }

    public static VersionPredicate atOrAbove(SyveTroAppInfo lower) {
        return new VersionPredicate(lower, null);
    }

    public boolean accepts(SyveTroAppInfo version) {
        return version.isAtLeast(lower) && (upper == null || version.compareTo(upper) < 0);
    }

    @Override
    public String toString() {
        return "[" + lower + ", " + (upper == null ? "" : upper) + ")";
    }
}
