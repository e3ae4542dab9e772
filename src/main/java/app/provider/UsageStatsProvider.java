/*
 * Turns UsageStatsManager events between two timestamps into cursor rows. queryUsage reads the
 * events one at a time into a single reused Event and row array. fillRow sets the package,
 * timestamp, event type and class in columns 0 to 3, and subclasses override it to fill later
 * columns.
 */
package app.provider;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.inject.Inject;

public class UsageStatsProvider extends UsageProviderBase {
    private final UsageStatsManager usageStatsManager;

    @Inject
    UsageStatsProvider(Context context) {
        this.usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    @Override
    protected Cursor queryUsage(long from, long to) {
        UsageEvents eventQueryResults = usageStatsManager.queryEvents(from, to);
        // getNextEvent refills this one Event on each pass, so its fields hold only the current
        // event.
        UsageEvents.Event event = new UsageEvents.Event();
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // one row array is reused for every event; addRow copies its values
        final Object[] row = {"", 0L, 0, "", "", 0};
        while (eventQueryResults.hasNextEvent()) {
            eventQueryResults.getNextEvent(event);
            // Columns 4 and 5 keep their placeholder values, "" and 0, unless a subclass fillRow
            // overwrites them.
            fillRow(row, event);
            cursor.addRow(row);
        }
        return cursor;
    }

    protected void fillRow(Object[] row, UsageEvents.Event event) {
        row[0] = event.getPackageName();
        row[1] = event.getTimeStamp();
        row[2] = event.getEventType();
        row[3] = event.getClassName();
    }
}
