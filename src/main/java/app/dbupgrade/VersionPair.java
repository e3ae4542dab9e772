package app.dbupgrade;

/**
 * Pair of two versions used for upgrade keys.
 */
public final class VersionPair {
    private final int from;
    private final int to;

    private VersionPair(int from, int to) {
        this.from = from;
        this.to = to;
    }

    /**
     * Create a pair of two versions.
     *
     * @param from version
     * @param to version
     * @return the pair
     */
    public static VersionPair of(int from, int to) {
        return new VersionPair(from, to);
    }

    @Override public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        VersionPair that = (VersionPair) o;

        if (from != that.from) { return false; }
        return to == that.to;
    }

    @Override public int hashCode() {
        // Used as a map key, so equals and hashCode both cover from and to. For example, (6, 7)
        // hashes to 31*6+7 = 193; collisions such as (0, 193) are settled by equals.
        return 31 * from + to;
    }
}
