/*
 * Puts Android's SQLiteDatabase behind the Database interface. Each operation catches
 * SQLiteException, logs the table or SQL at error level and the full arguments at debug level,
 * notifies the FailureListener, and returns a fallback: 0 rows, row ID -1, an EmptyCursor or
 * false. Map values become ContentValues through putEntry. Query results are wrapped in
 * CursorWrapper objects that share the openCursors counter. isInTransaction reads that counter, so
 * unclosed cursors count as activity. runTransaction runs the callback in a non-exclusive
 * transaction and commits only when no TransactionException is thrown.
 */
package app.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.sqlite.empty.EmptyCursor;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides an API  to work with SQLite database.
 */
public class SqliteDatabase implements Database {
    private static final Logger log = LoggerFactory.getLogger(SqliteDatabase.class);
    /**
     * Has one placeholder for the table name; the debug calls append one more placeholder for each
     * extra argument they log.
     */
    private static final String queryErrorFormat = "Failure to query the data from the {} table";

    /**
     * Shared by every CursorWrapper this instance creates. EmptyCursor results never touch it.
     */
    private final AtomicInteger openCursors = new AtomicInteger();
    private final SQLiteDatabase database;
    private final FailureListener failureListener;

    public SqliteDatabase(final SQLiteDatabase database, final FailureListener failureListener) {
        this.database = database;
        this.failureListener = failureListener;

        // Reads database at construction, so a null database fails here rather than on first use.
        log.debug("Is database open {}", database.isOpen());
    }

    /**
     * Copies one entry using the ContentValues overload that matches its runtime type. A null value
     * sets the column to NULL and a Character is written as a one-character string. A value of any
     * other type matches no branch and is dropped, so that column is not written at all.
     */
    private static void putEntry(final Map.Entry<String, Object> entry, final ContentValues values) {
        final String key = entry.getKey();
        final Object value = entry.getValue();

        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Character) {
            values.put(key, value.toString());
        } else if (value instanceof Byte) {
            values.put(key, (Byte) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Short) {
            values.put(key, (Short) value);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        }
    }

    /**
     * Walks every map entry; entries whose value type putEntry does not handle are left out of the
     * result.
     */
    private static ContentValues toContentValues(final Map<String, Object> map) {
        final ContentValues values = new ContentValues();

        for (final Map.Entry<String, Object> entry : map.entrySet()) {
            putEntry(entry, values);
        }

        return values;
    }

    /**
     * Called before the query's try block, so anything Preconditions throws here reaches the
     * caller instead of becoming an EmptyCursor.
     */
    private static void checkNotNullElements(final String[] selectionArgs) {
        for (final String selectionArg : selectionArgs) {
            Preconditions.checkNotNull(selectionArg);
        }
    }

    /**
     * setTransactionSuccessful runs only after run returns normally. If run throws
     * TransactionException, the exception is logged and endTransaction in finally rolls the work
     * back. A SQLiteException from run also passes through finally before runTransaction catches
     * it.
     */
    private void runInTransaction(final Transaction transaction) {
        database.beginTransactionNonExclusive();
        try {
            transaction.run();
            database.setTransactionSuccessful();
        } catch (final TransactionException e) {
            log.debug("Failed run inside the transaction", e);
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int updateOrReplace(
            final String tableName, final Map<String, Object> values, final String whereClause,
            final String[] whereArgs) {
        try {
            // CONFLICT_REPLACE makes SQLite delete any row whose unique constraint the updated row
            // would break, then write the updated row.
            return database.updateWithOnConflict(
                    tableName, toContentValues(values), whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (final SQLiteException e) {
            log.error("Failure to update the {} table with replacement", tableName, e);
            log.debug(
                    "Failure to update the {} table with replacement {} {} {}", tableName, values, whereClause,
                    Arrays.toString(whereArgs), e);
            failureListener.onFailure();
            // A zero here cannot be told apart from an update that matched no rows; only the
            // failure listener shows the difference.
            return 0;
        }
    }

    @Override
    public int delete(final String tableName, final String whereClause, final String[] whereArgs) {
        try {
            // A null whereClause deletes every row in the table.
            return database.delete(tableName, whereClause, whereArgs);
        } catch (final SQLiteException e) {
            log.error("Failure to delete from the {} table", tableName, e);
            log.debug("Failure to delete from the {} table {} {}", tableName, whereClause, Arrays.toString(whereArgs),
                    e);
            failureListener.onFailure();

            return 0;
        }
    }

    @Override
    public RowCursor queryAll(final String tableName, final String[] columns, final String selection,
                              final String[] selectionArgs, final String groupBy, final String having,
                              final String orderBy,
                              final String limit) {
        if (selectionArgs != null) {
            checkNotNullElements(selectionArgs);
        }

        try {
            final Cursor cursor =
                    database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            // Wrapping raises openCursors, so isInTransaction reports true until the caller closes
            // this cursor.
            return new CursorWrapper(cursor, openCursors);
        } catch (final SQLiteException e) {
            log.error(queryErrorFormat, tableName, e);
            // The format ends with eight placeholders: tableName plus seven arguments. The
            // trailing exception is logged as the throwable.
            log.debug(queryErrorFormat + " {} {} {} {} {} {} {}", tableName,
                    Arrays.toString(columns), selection, Arrays.toString(selectionArgs), groupBy, having, orderBy,
                    limit, e);
            failureListener.onFailure();
            // Callers always get a usable cursor, so they need no null check on failure.
            return new EmptyCursor();
        }
    }

    @SuppressWarnings("checkstyle:ParameterNumber")
    @Override
    public RowCursor queryDistinct(final String tableName, final boolean distinct, final String[] columns,
                                   final String selection,
                                   final String[] selectionArgs, final String groupBy, final String having,
                                   final String orderBy,
                                   final String limit) {
        if (selectionArgs != null) {
            checkNotNullElements(selectionArgs);
        }

        try {
            final Cursor cursor =
                    database.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy,
                            limit);
            return new CursorWrapper(cursor, openCursors);
        } catch (final SQLiteException e) {
            log.error(queryErrorFormat, tableName, e);
            // The format ends with nine placeholders for tableName, distinct and the seven query
            // arguments.
            log.debug(queryErrorFormat + " {} {} {} {} {} {} {} {}", tableName, distinct,
                    Arrays.toString(columns), selection, Arrays.toString(selectionArgs), groupBy, having, orderBy,
                    limit, e);

            failureListener.onFailure();
            return new EmptyCursor();
        }
    }

    @Override
    public RowCursor rawQuery(final String sql) {
        try {
            // A null argument array means the SQL must contain no bound parameters.
            final Cursor cursor = database.rawQuery(sql, null);
            return new CursorWrapper(cursor, openCursors);
        } catch (final SQLiteException e) {
            // The SQL text fills the table-name placeholder of the shared format.
            log.error(queryErrorFormat, sql, e);
            failureListener.onFailure();
            return new EmptyCursor();
        }
    }

    @Override
    public void runTransaction(final Transaction transaction) {
        try {
            // Catches a SQLiteException from begin, commit or end, as well as one from inside the
            // callback.
            runInTransaction(transaction);
        } catch (final SQLiteException e) {
            log.error("Failure to run a transaction", e);
            failureListener.onFailure();
        }
    }

    @Override
    public long insertOrReplace(final String tableName, final String nullColumnHack, final Map<String, Object> values) {
        try {
            // On a unique-constraint conflict SQLite removes the old row and inserts the new one,
            // so the returned row ID can differ from the old row's ID.
            return database.insertWithOnConflict(
                    tableName, nullColumnHack, toContentValues(values), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (final SQLiteException e) {
            log.error("Failure to insert into the {} table with replacement", tableName, e);
            log.debug("Failure to insert into the {} table with replacement {} {} {}", tableName, nullColumnHack,
                    values, e);
            failureListener.onFailure();
            return -1L;
        }
    }

    @Override
    public void execSql(final String sql) {
        try {
            database.execSQL(sql);
        } catch (final SQLiteException e) {
            log.error("Failure to execute SQL", e);
            log.debug("Failure to execute SQL {}", sql, e);
            failureListener.onFailure();
        }
    }

    @Override
    public long insert(final String tableName, final String nullColumnHack, final Map<String, Object> values) {
        try {
            // Uses the default conflict handling; a constraint conflict is reported by Android as
            // -1 rather than as an exception.
            return database.insert(tableName, nullColumnHack, toContentValues(values));
        } catch (final SQLiteException e) {
            log.error("Failure to insert into the {} table", tableName, e);
            log.debug("Failure to insert into the {} table {} {} {}", tableName, nullColumnHack, values, e);
            failureListener.onFailure();
            return -1L;
        }
    }

    @Override
    public boolean isOpen() {
        try {
            return database.isOpen();
        } catch (final SQLiteException e) {
            log.error("Failure to get is DB open", e);
            failureListener.onFailure();
            return false;
        }
    }

    @Override
    public RowCursor queryGrouped(final String tableName, final String[] columns, final String selection,
                                  final String[] selectionArgs, final String groupBy, final String having,
                                  final String orderBy) {
        if (selectionArgs != null) {
            checkNotNullElements(selectionArgs);
        }

        try {
            final Cursor cursor =
                    database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
            return new CursorWrapper(cursor, openCursors);
        } catch (final SQLiteException e) {
            log.error(queryErrorFormat, tableName, e);
            log.debug(queryErrorFormat + " {} {} {} {} {} {}", tableName, Arrays.toString(columns), selection,
                    Arrays.toString(selectionArgs), groupBy, having, orderBy, e);
            failureListener.onFailure();
            return new EmptyCursor();
        }
    }

    @Override
    public int update(final String tableName, final Map<String, Object> values, final String whereClause,
                      final String[] whereArgs) {
        try {
            return database.update(tableName, toContentValues(values), whereClause, whereArgs);
        } catch (final SQLiteException e) {
            log.error("Failure to update the {} table", tableName, e);
            log.debug("Failure to update the {} table with {} {} {}", tableName, values, whereClause, Arrays.toString(
                    whereArgs), e);
            failureListener.onFailure();
            return 0;
        }
    }

    @Override
    public boolean isInTransaction() {
        try {
            // For example, after two queries where only one cursor has been closed, the counter is
            // 1, so this returns true even with no open transaction.
            return database.inTransaction() || openCursors.get() != 0;
        } catch (final SQLiteException e) {
            log.error("Failure to get a transaction state", e);
            failureListener.onFailure();

            return false;
        }
    }
}
