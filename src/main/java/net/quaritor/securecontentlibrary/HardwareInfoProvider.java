/*
 * Gathers hardware and identifier values from two injected sources, PhoneIdentifiers and
 * CellularIdProvider, into a device-info cursor. Each query reads all nine values afresh and adds
 * them as rows in a fixed order, so the result reflects the device at call time and nothing is
 * cached.
 */
package net.quaritor.securecontentlibrary;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.inject.Inject;

import app.agent2.CellularIdProvider;
import app.agent2.PhoneIdentifiers;

public class HardwareInfoProvider extends InfoCursorProvider {


    private static final String serialNumber = "serialNumber";
    private static final String processorType = "processorType";
    private static final String processorName = "processorName";
    private static final String phoneId = "phoneId";
    private static final String imei = "imei";
    private static final String esn = "esn";
    private static final String androidId = "androidId";
    private static final String androidDeviceId = "androidDeviceId";
    private static final String isEmulator = "isEmulator";


    @Inject
    private PhoneIdentifiers deviceInfo;

    @Inject
    private CellularIdProvider hardwareInfo;


    @Override
    public Cursor queryCursor(String selection, String[] selectionArgs) {
        // Every key is a non-empty constant, so addKeyValueRow's precondition never fires here;
        // each value is stored in whatever type its getter returns, with no conversion to a
        // string.
        MatrixCursor cursor = newDeviceInfoCursor();
        addKeyValueRow(cursor, serialNumber, deviceInfo.getSerialNumber());
        addKeyValueRow(cursor, processorType, deviceInfo.getDefaultPhoneType());
        addKeyValueRow(cursor, processorName, deviceInfo.getProcessorName());
        addKeyValueRow(cursor, phoneId, deviceInfo.getPhoneId());
        addKeyValueRow(cursor, imei, hardwareInfo.getNetworkOperatorOrUnavailable());
        addKeyValueRow(cursor, esn, hardwareInfo.getSubscriberIdOrUnavailable());
        addKeyValueRow(cursor, androidId, deviceInfo.getAndroidId());
        addKeyValueRow(cursor, androidDeviceId, deviceInfo.getDeviceId());
        addKeyValueRow(cursor, isEmulator, deviceInfo.isEmulator());
        return cursor;
    }
}
