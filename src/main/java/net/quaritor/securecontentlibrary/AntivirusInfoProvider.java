/*
 * Answers an info query with a single key/value row holding the last scan time from the injected
 * ScanStorage, using its own antivirus column names rather than the shared device-info ones.
 */
package net.quaritor.securecontentlibrary;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.shield.scan.ScanStorage;

public class AntivirusInfoProvider extends InfoCursorProvider {

    private static final String antivirusInfoKey = "antivirus_info_key";
    private static final String antivirusInfoValue = "antivirus_info_value";
    private static final String antivirusLastScan = "antivirusLastScan";

    @Inject
    private ScanStorage scanStorage;

    @Override
    public Cursor queryCursor(String selection, String[] selectionArgs) {
        MatrixCursor cursor = newCursor(antivirusInfoKey, antivirusInfoValue);
        // The value is whatever getTime() returns on the stored last-scan date, read afresh on
        // each query.
        cursor.addRow(new Object[]{antivirusLastScan, scanStorage.getLastScanDate().getTime()});
        return cursor;
    }
}
