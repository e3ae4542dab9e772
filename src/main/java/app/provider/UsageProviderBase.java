package app.provider;

import android.database.Cursor;

import com.google.inject.ImplementedBy;

import net.quaritor.securecontentlibrary.InfoCursorProvider;

/**
 * The device information provider's usage history: the app usage events between two times, one row
 * an event in {@link #COLUMNS}' order (its subclasses fill the rows). The query's arguments are the
 * start and end times in milliseconds.
 */
@ImplementedBy(UsageBucketProvider.class)
public abstract class UsageProviderBase extends InfoCursorProvider {
    protected static final String[] COLUMNS = {
            "packageName", "timeStamp", "eventType", "className", "shortcutId", "appStandbyBucket"
    };

    protected abstract Cursor queryUsage(long from, long to);

    @Override
    public Cursor queryCursor(String selection, String[] selectionArgs) {
        return queryUsage(Long.parseLong(selectionArgs[0]), Long.parseLong(selectionArgs[1]));
    }
}
