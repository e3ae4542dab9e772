/*
 * Adapts an Android Cursor to RowCursor and keeps a shared count of open cursors: the constructor
 * adds one and close subtracts one. Each accessor other than isClosed and getCursor checks the
 * closed state first. On a closed cursor it logs a warning and returns a fallback (-1, false, 0,
 * an empty array, an empty string, or true for isNull) instead of calling the cursor.
 */
package app.sqlite;

import android.database.Cursor;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CursorWrapper implements RowCursor {
    private static final Logger log = LoggerFactory.getLogger(CursorWrapper.class);
    private final Cursor cursor;
    /**
     * Counter supplied by the creator and shared with its other wrappers; its value is the number
     * of wrappers created minus those closed through close.
     */
    private final AtomicInteger openCursors;

    public CursorWrapper(final Cursor cursor, final AtomicInteger openCursors) {
        this.cursor = cursor;
        this.openCursors = openCursors;
        // Counted at construction, so every wrapper must later be closed through close or the
        // shared count stays raised.
        this.openCursors.incrementAndGet();
    }

    private static void warnClosed() {
        log.warn("Cursor is closed");
    }

    @Override
    public int getColumnIndex(final String columnName) {
        if (isClosed()) {
            warnClosed();
            // Matches the value Cursor.getColumnIndex uses for a missing column, so callers need
            // only one check.
            return -1;
        } else {
            return cursor.getColumnIndex(columnName);
        }
    }

    @Override
    public boolean moveToNext() {
        if (isClosed()) {
            warnClosed();
            return false;
        } else {
            return cursor.moveToNext();
        }
    }

    @Override
    public boolean isAfterLast() {
        if (isClosed()) {
            warnClosed();
            return false;
        } else {
            return cursor.isAfterLast();
        }
    }

    @Override
    public int getCount() {
        if (isClosed()) {
            warnClosed();
            return 0;
        } else {
            return cursor.getCount();
        }
    }

    /**
     * Closing the returned cursor directly marks this wrapper closed, so its close returns early
     * and the shared counter is not lowered.
     */
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public void close() {
        // Makes close idempotent: a second call finds the cursor closed and leaves the counter
        // unchanged.
        if (isClosed()) {
            return;
        }

        openCursors.decrementAndGet();
        cursor.close();
    }

    @Override
    public int getColumnCount() {
        if (isClosed()) {
            warnClosed();
            return 0;
        } else {
            return cursor.getColumnCount();
        }
    }

    @Override
    public byte[] getBlob(final int columnIndex) {
        if (isClosed()) {
            warnClosed();
            return new byte[0];
        } else {
            return cursor.getBlob(columnIndex);
        }
    }

    @Override
    public Double getDouble(final int columnIndex) {
        if (isClosed()) {
            warnClosed();
            return 0d;
        } else {
            return cursor.getDouble(columnIndex);
        }
    }

    @Override
    public Integer getInt(final int columnIndex) {
        if (isClosed()) {
            warnClosed();
            return 0;
        } else {
            return cursor.getInt(columnIndex);
        }
    }

    @Override
    public long getLong(final int columnIndex) {
        if (isClosed()) {
            warnClosed();
            return 0;
        } else {
            return cursor.getLong(columnIndex);
        }
    }

    @Override
    public String getString(final int columnIndex) {
        if (isClosed()) {
            warnClosed();
            return "";
        } else {
            return cursor.getString(columnIndex);
        }
    }

    @Override
    public boolean isClosed() {
        return cursor.isClosed();
    }

    @Override
    public boolean isNull(final int columnIndex) {
        if (isClosed()) {
            warnClosed();
            // A closed cursor reports every column as null, so callers that test isNull before
            // reading skip the value.
            return true;
        } else {
            return cursor.isNull(columnIndex);
        }
    }

    @Override
    public boolean moveToFirst() {
        if (isClosed()) {
            warnClosed();
            return false;
        } else {
            return cursor.moveToFirst();
        }
    }
}
