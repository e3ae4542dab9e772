/*
 * Immutable holder for two long values, read back with getFirst and getSecond.
 */
package app.agent2;

public class LongPair {
    private final long first;
    private final long second;

    public LongPair(long an, long bn) {
        this.first = an;
        this.second = bn;
    }

    public long getSecond() {
        return second;
    }

    public long getFirst() {
        return first;
    }
}
