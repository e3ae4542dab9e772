/*
 * An immutable pair of received and transmitted byte counts, with arithmetic whose results never
 * hold negative fields. Equality and hashing use both counts, so two instances with the same
 * counts are interchangeable as map keys.
 */
package net.elrora;

public class TrafficStats2
{
    private final long rxBytes;
    
    private final long txBytes;
    
    private boolean isSameAs(TrafficStats2 usage) {
        return usage.getRxBytes() == getRxBytes() && usage.getTxBytes() == getTxBytes();
    }

    // Negative values are clamped to zero.
    public TrafficStats2(long rxBytes, long txBytes) {
        this.rxBytes = rxBytes < 0 ? 0 : rxBytes;
        this.txBytes = txBytes < 0 ? 0 : txBytes;
    }

    public TrafficStats2 plus(TrafficStats2 usage) {
        // A sum past Long.MAX_VALUE wraps negative and is then clamped to zero by the constructor.
        return new TrafficStats2(this.rxBytes + usage.rxBytes, this.txBytes + usage.txBytes);
    }
    public long getRxBytes() {
        return rxBytes;
    }
    
    public TrafficStats2 minus(TrafficStats2 usage) {
        // Clamps each field at zero, so (5,3) minus (8,1) gives (0,2).
        return new TrafficStats2(getRxBytes() - usage.getRxBytes(), getTxBytes() - usage.getTxBytes());
    }
    
    public TrafficStats2 diff(TrafficStats2 usage) {
        // Absolute difference per field, so (5,3) diff (8,1) gives (3,2) whichever side is larger.
        return new TrafficStats2(Math.abs(this.rxBytes - usage.rxBytes), Math.abs(this.txBytes - usage.txBytes));
    }
    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class, so a subclass instance never equals a base instance.
        return obj != null && (this == obj || getClass() == obj.getClass() && isSameAs((TrafficStats2) obj));
    }

    public long getTotalBytes() {
        return this.rxBytes + this.txBytes;
    }
    public long getTxBytes() {
        return this.txBytes;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps hashing consistent with equality.
        return (Long.valueOf(getRxBytes()).hashCode() * 31) + Long.valueOf(getTxBytes()).hashCode();
    }
    @Override
    public String toString() {
        // Prints as "(rx,tx)", for example "(5,3)".
        return "(" + this.rxBytes + "," + this.txBytes + ")";
    }
}
