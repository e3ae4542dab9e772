/*
 * Copies every custom attribute from the injected store into a two-column key/value cursor, one
 * row per entry.
 */
package net.quaritor.securecontentlibrary;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.inject.Inject;

import java.util.Map;

import app.attributes.CustomAttributeStore;

public class CustomAttributeProvider extends InfoCursorProvider {

    private static final String customAttributeKey = "custom_attribute_key";
    private static final String customAttributeValue = "custom_attribute_value";

    @Inject
    private CustomAttributeStore customAttributeSource;

    /**
     * Builds a two-element row to match the two columns created by newCursor; MatrixCursor rejects
     * rows of any other length.
     */
    private static Object[] newRow(Object key, Object value) {
        return new Object[]{key, value};
    }

    @Override
    public Cursor queryCursor(String selection, String[] selectionArgs) {
        MatrixCursor cursor = newCursor(customAttributeKey, customAttributeValue);

        // Rows follow the map's iteration order, and an empty map yields a cursor with columns but
        // no rows; because addKeyValueRow is bypassed, no empty-key check is made here.
        for (Map.Entry<String, String> matrixEntry : customAttributeSource.getCustomAttributes().entrySet()) {
            cursor.addRow(newRow(matrixEntry.getKey(), matrixEntry.getValue()));
        }
        return cursor;
    }
}
