/*
 * Defines a public one-second cell info update interval, alongside private request and key names.
 */
package app.provider;

public final class CellInfoUpdater {
    private static final String REQUEST_CELL_INFO_UPDATE = "requestCellInfoUpdate";
    private static final String NR_KEY = "nr";
    public static final long UPDATE_INTERVAL_MS = 1000L;

    public static void refresh() {
    }
}
