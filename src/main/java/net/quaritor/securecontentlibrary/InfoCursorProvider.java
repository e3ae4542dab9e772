/*
 * Base for the info providers: it creates two-column key/value MatrixCursors and appends rows to
 * them, while each subclass implements queryCursor to fill a cursor from its injected services.
 */
package net.quaritor.securecontentlibrary;

import android.database.Cursor;
import android.database.MatrixCursor;

import app.util2.StringUtils;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.preconditions.Preconditions;

public abstract class InfoCursorProvider {
    private static final String deviceInfoKey = "device_info_key";
    private static final String deviceInfoValue = "device_info_value";

    void injectDependencies(){
        InjectorAccess.getInjector().injectMembers(this);
    }

    /**
     * An empty key triggers Preconditions.fail and no row is added; otherwise a two-element row
     * matching the cursor's columns is appended.
     */
    protected static void addKeyValueRow(MatrixCursor cursor, String key, Object value) {
        if (StringUtils.isEmpty(key))
            Preconditions.fail("key must not be empty");
        else cursor.addRow(new Object[]{key, value});
    }

    protected static MatrixCursor newDeviceInfoCursor() {
        return newCursor(deviceInfoKey, deviceInfoValue);
    }

    /**
     * The key column comes first, and every row array must follow that same key-then-value order.
     */
    static MatrixCursor newCursor(String keyColumn, String valueColumn) {
        return new MatrixCursor(new String[]{keyColumn, valueColumn});
    }

    public abstract Cursor queryCursor(String selection, String[] selectionArgs);
}
