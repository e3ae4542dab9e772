package app.sqlite.empty;

import app.sqlite.RowCursor;

/**
 * A cursor over no rows and no columns, given where a query failed.
 */
public class EmptyCursor implements RowCursor {

    private boolean closed;

    @Override
    public int getColumnIndex(String column) {
        return -1;
    }

    @Override
    public boolean moveToNext() {
        return false;
    }

    @Override
    public boolean isAfterLast() {
        return true;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public int getColumnCount() {
        return 0;
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        throw new IndexOutOfBoundsException("No rows");
    }

    @Override
    public Double getDouble(int columnIndex) {
        throw new IndexOutOfBoundsException("No rows");
    }

    @Override
    public Integer getInt(int columnIndex) {
        throw new IndexOutOfBoundsException("No rows");
    }

    @Override
    public long getLong(int columnIndex) {
        throw new IndexOutOfBoundsException("No rows");
    }

    @Override
    public String getString(int columnIndex) {
        throw new IndexOutOfBoundsException("No rows");
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean isNull(int columnIndex) {
        throw new IndexOutOfBoundsException("No rows");
    }

    @Override
    public boolean moveToFirst() {
        return false;
    }
}
