package app.sqlite;

import java.io.Closeable;

/**
 * Wraps a {@link android.database.Cursor}.
 */
public interface RowCursor extends Closeable {
    /**
     * @return The index of the passed column name where 0 is the left-most column, or -1 if no such column exists.
     * @see android.database.Cursor#getColumnIndex(java.lang.String).
     */
    int getColumnIndex(String column);

    /**
     * Move the cursor to the next row.
     *
     * <p>This method will return false if the cursor is already past the
     * last entry in the result set.
     *
     * @return whether the move succeeded.
     * @see android.database.Cursor#moveToNext().
     */
    boolean moveToNext();

    /**
     * Returns whether moving the cursor towards the end will position past the last row.
     *
     * @return true if past the last row.
     */
    boolean isAfterLast();

    /**
     * Returns the number of rows in the cursor.
     *
     * @return The number of rows in this cursor.
     * @see android.database.Cursor#getCount().
     */
    int getCount();

    /**
     * Closes the Cursor, releasing all of its resources and leaving it in a closed state.
     *
     * @see android.database.Cursor#close().
     */
    void close();

    /**
     * Returns the zero-based number of returned columns.
     *
     * @return The number of columns returned by the cursor.
     * @see android.database.Cursor#getColumnCount().
     */
    int getColumnCount();

    /**
     * Values in the blob column, as a byte array.
     *
     * @param columnIndex The zero-based index of the target column.
     * @return The value of that column as a byte array.
     * @see {@link android.database.Cursor#getBlob(int)}.
     */
    byte[] getBlob(int columnIndex);

    /**
     * Returns the value of the requested column as a Double.
     *
     * @param columnIndex The zero-based index of the target column.
     * @return The value of that column as a double.
     * @see {@link android.database.Cursor#getDouble(int)}.
     */
    Double getDouble(int columnIndex);

    /**
     * Returns the value of the requested column as an Integer.
     *
     * @param columnIndex The zero-based index of the target column.
     * @return The value of that column as an integer.
     * @see {@link android.database.Cursor#getInt(int)}.
     */
    Integer getInt(int columnIndex);

    /**
     * Returns value as a long.
     *
     * @param columnIndex The zero-based index of the target column.
     * @return Value of that column as a Long.
     * @see {@link android.database.Cursor#getLong(int)}.
     */
    long getLong(int columnIndex);

    /**
     * Returns the value of the requested column as a String.
     *
     * @param columnIndex The zero-based index of the target column.
     * @return The value of that column as a String.
     * @see {@link android.database.Cursor#getString(int)}.
     */
    String getString(int columnIndex);

    /**
     * Returns whether the cursor is closed.
     *
     * @return True if the cursor is closed.
     * @see {@link android.database.Cursor#isClosed()}.
     */
    boolean isClosed();

    /**
     * Returns true if the column's value is {@code null}.
     *
     * @param columnIndex The zero-based index of the target column.
     * @return True if that column is null, false otherwise.
     * @see {@link android.database.Cursor#isNull(int)}.
     */
    boolean isNull(int columnIndex);

    /**
     * Move the cursor to the first row.
     *
     * <p>This method will return false if the cursor is empty
     *
     * @return Whether the move succeeded.
     * @see {@link android.database.Cursor#moveToFirst()}.
     */
    boolean moveToFirst();
}
