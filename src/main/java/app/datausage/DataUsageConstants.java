/*
 * Shared constants: status codes where zero means success and negative values mark failure kinds,
 * a default capacity, and a zero-byte TrafficStats2 for empty usage.
 */
package app.datausage;

import net.elrora.TrafficStats2;

public final class DataUsageConstants {
    public static final int INITIAL_CAPACITY = 100;
    public static final int STATUS_OK = 0;
    public static final int STATUS_NOT_AVAILABLE = -1;
    public static final int STATUS_NO_PERMISSION = -4;
    public static final int STATUS_FAILED = -5;
    public static final int STATUS_NOT_SUPPORTED = -100;
    public static final TrafficStats2 EMPTY_USAGE = new TrafficStats2(0, 0);

    private DataUsageConstants() {
    }
}
