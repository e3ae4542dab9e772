package app.provider;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Dispatches by operation name; insert reports no result to the caller.
 */
public interface OperationHandler {
    Cursor query(String operationName, String[] args);

    void insert(String operationName, ContentValues contentValues);
}
