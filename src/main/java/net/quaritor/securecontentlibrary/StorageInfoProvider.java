/*
 * Reports storage and memory figures as rows of a device-info cursor. The injected
 * InstanceProvider supplies one ScreenInfo object per query, and ten getters on that single object
 * fill the rows.
 */
package net.quaritor.securecontentlibrary;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.inject.Inject;

import app.agent2.InstanceProvider;
import app.agent2.ScreenInfo;

public class StorageInfoProvider extends InfoCursorProvider {

    private static final String systemStorageFree = "systemStorageFree";
    private static final String systemStorageTotal = "systemStorageTotal";
    private static final String internalStorageFree = "internalStorageFree";
    private static final String internalStorageTotal = "internalStorageTotal";
    private static final String externalStorageFree = "externalStorageFree";
    private static final String externalStorageTotal = "externalStorageTotal";
    private static final String sdStorageFree = "sdStorageFree";
    private static final String sdStorageTotal = "sdStorageTotal";
    private static final String ramFree = "ramFree";
    private static final String ramTotal = "ramTotal";


    @Inject
    private InstanceProvider storageInfo;

    @Override
    public Cursor queryCursor(String selection, String[] selectionArgs) {
        // get() is called once, before the cursor is built, so every row reads from this one
        // object rather than from repeated lookups.
        ScreenInfo storageInformation = storageInfo.get();
        MatrixCursor cursor = newDeviceInfoCursor();
        // Each area is listed total first, then free: system, internal, external, sd, then RAM,
        // ten rows in all. Values are stored unconverted, in whatever type the getters return.
        addKeyValueRow(cursor, systemStorageTotal, storageInformation.getSystemStorageTotal());
        addKeyValueRow(cursor, systemStorageFree, storageInformation.getSystemStorageFree());
        addKeyValueRow(cursor, internalStorageTotal, storageInformation.getInternalStorageTotal());
        addKeyValueRow(cursor, internalStorageFree, storageInformation.getInternalStorageFree());
        addKeyValueRow(cursor, externalStorageTotal, storageInformation.getExternalStorageTotal());
        addKeyValueRow(cursor, externalStorageFree, storageInformation.getExternalStorageFree());
        addKeyValueRow(cursor, sdStorageTotal, storageInformation.getSdStorageTotal());
        addKeyValueRow(cursor, sdStorageFree, storageInformation.getSdStorageFree());
        addKeyValueRow(cursor, ramTotal, storageInformation.getRamTotal());
        addKeyValueRow(cursor, ramFree, storageInformation.getRamFree());

        return cursor;
    }
}
