/*
 * Contract for name-dispatched operations: queries return a Cursor, inserts take ContentValues;
 * Guice binds WifiProfileProvider by default.
 */
package app.provider;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.ImplementedBy;

@ImplementedBy(WifiProfileProvider.class)
public interface OperationHandler {
    Cursor query(String operationName, String[] args);

    void insert(String operationName, ContentValues contentValues);
}
