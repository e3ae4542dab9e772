/*
 * Serves network usage statistics as a twelve-column cursor. queryCursor parses a uid and begin
 * and end timestamps from the first three arguments. queryStats then picks one NetworkStatsQuery
 * call by type: deviceSummary adds a single tagged-summary row, appSummary adds history rows, and
 * appDetails, null or any other type adds detail rows. Each entry builds its own row through
 * toRow, so entry rows must follow the COLUMNS order. Both parsing failures and query failures
 * return a null cursor after logging.
 */
package app.provider;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.netinfo.NetworkInfoException;
import app.netinfo.NetworkStatsEntry;
import app.netinfo.NetworkStatsQuery;
import net.quaritor.securecontentlibrary.InfoCursorProvider;

public class NetworkStatsProvider extends InfoCursorProvider {
    private static final String UID_COLUMN = "uid";
    private static final String TAG_COLUMN = "tag";
    private static final String STATE_COLUMN = "state";
    private static final String DEFAULT_NETWORK_STATUS_COLUMN = "defaultNetworkStatus";
    private static final String METERED_COLUMN = "metered";
    private static final String ROAMING_COLUMN = "roaming";
    private static final String BEGIN_TIME_COLUMN = "beginTimeStamp";
    private static final String END_TIME_COLUMN = "endTimeStamp";
    private static final String RX_BYTES_COLUMN = "rxBytes";
    private static final String RX_PACKETS_COLUMN = "rxPackets";
    private static final String TX_BYTES_COLUMN = "txBytes";
    private static final String TX_PACKETS_COLUMN = "txPackets";
    private static final String DEVICE_SUMMARY_TYPE = "deviceSummary";
    private static final String APP_SUMMARY_TYPE = "appSummary";
    private static final String APP_DETAILS_TYPE = "appDetails";

    private static final int TYPE_NONE = 0;
    private static final int TYPE_FIRST = 1;
    private static final int TYPE_SECOND = 2;

    /**
     * The order matters, because NetworkStatsEntry.toRow arrays are added by position against this
     * schema.
     */
    private static final String[] COLUMNS = {
        UID_COLUMN,
        TAG_COLUMN,
        STATE_COLUMN,
        DEFAULT_NETWORK_STATUS_COLUMN,
        METERED_COLUMN,
        ROAMING_COLUMN,
        BEGIN_TIME_COLUMN,
        END_TIME_COLUMN,
        RX_BYTES_COLUMN,
        RX_PACKETS_COLUMN,
        TX_BYTES_COLUMN,
        TX_PACKETS_COLUMN
    };
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkStatsProvider.class);

    /**
     * Filled by field injection rather than through a constructor.
     */
    @Inject
    private NetworkStatsQuery networkStatsService;

    /**
     * A NetworkInfoException from any branch drops the partly filled cursor and returns null, so
     * the caller gets no rows rather than a partial result.
     */
    private Cursor queryStats(String type, int uid, long beginTimeStamp, long endTimeStamp) {
        try {
            final MatrixCursor cursor = new MatrixCursor(COLUMNS);
            switch (type) {
                case DEVICE_SUMMARY_TYPE:
                    addDeviceSummaryRow(cursor, uid, beginTimeStamp, endTimeStamp);
                    break;
                case APP_SUMMARY_TYPE:
                    addAppSummaryRows(cursor, uid, beginTimeStamp, endTimeStamp);
                    break;
                case APP_DETAILS_TYPE:
                // Unrecognised type strings fall through to the detail query as well.
                default:
                    addDetailRows(cursor, uid, beginTimeStamp, endTimeStamp);
                    break;
            }
            return cursor;
        } catch (NetworkInfoException e) {
            LOGGER.error("Failed to get network stats", e);
            return null;
        }
    }

    /**
     * Adds one row per getDeviceDetails entry; an empty result leaves the cursor with no rows.
     */
    private void addDetailRows(MatrixCursor cursor, int uid, long beginTimeStamp, long endTimeStamp) throws NetworkInfoException {
        for (NetworkStatsEntry entry : networkStatsService.getDeviceDetails(uid, beginTimeStamp, endTimeStamp)) {
            cursor.addRow(entry.toRow());
        }
    }

    /**
     * Serves the appSummary type by adding one row per getDeviceHistory entry.
     */
    private void addAppSummaryRows(MatrixCursor cursor, int uid, long beginTimeStamp, long endTimeStamp) throws NetworkInfoException {
        for (final NetworkStatsEntry entry : networkStatsService.getDeviceHistory(uid, beginTimeStamp, endTimeStamp)) {
            cursor.addRow(entry.toRow());
        }
    }

    /**
     * Serves deviceSummary with exactly one row, built from the single getTaggedSummary result.
     */
    private void addDeviceSummaryRow(MatrixCursor cursor, int uid, long beginTimeStamp, long endTimeStamp) throws NetworkInfoException {
        cursor.addRow(networkStatsService.getTaggedSummary(uid, beginTimeStamp, endTimeStamp).toRow());
    }

    @Override
    public Cursor queryCursor(String type, String[] args) {
        int uid;
        long beginTimeStamp;
        long endTimeStamp;
        try {
            // A null type is treated as appDetails, because a switch on a null String in
            // queryStats would throw NullPointerException.
            if (type == null) {
                type = APP_DETAILS_TYPE;
            }

            // Arguments are positional: uid, begin, end. For example, {"1000", "0", "3600000"}
            // queries uid 1000 over the first hour after the epoch. Fewer than three arguments
            // throws ArrayIndexOutOfBoundsException, which is not caught here.
            uid = Integer.parseInt(args[0]);
            beginTimeStamp = Long.parseLong(args[1]);
            endTimeStamp = Long.parseLong(args[2]);

            return queryStats(type, uid, beginTimeStamp, endTimeStamp);
        } catch (NumberFormatException e) {
            // A non-numeric argument ends in a null cursor after the raw arguments are logged.
            LOGGER.error("failed to cast network stats arguments. type={}, startTime={}, endTime={}", args[0], args[1], args[2]);
            return null;
        }
    }
}
