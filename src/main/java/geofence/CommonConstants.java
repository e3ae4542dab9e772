/*
 * Shared constant values in a holder class whose private constructor blocks outside instantiation.
 */
package geofence;

public final class CommonConstants {
    public static final int NONE = 0;
    public static final long FILETIME_EPOCH_OFFSET_MILLIS = 11644473600000L;
    public static final String EMPTY = "";

    private CommonConstants() { }
}
