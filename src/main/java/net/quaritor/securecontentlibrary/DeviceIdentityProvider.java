/*
 * Builds a device-info cursor describing the device's identity: its id and name from
 * ConnectionSettings when known, followed by the enrollment and device-admin flags. Rows appear in
 * a fixed order: deviceId, deviceName, isEnrolled, isAdminActive.
 */
package net.quaritor.securecontentlibrary;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import app.accounts.ConnectionSettings;
import app.agent.EnrollmentManager;

public class DeviceIdentityProvider extends InfoCursorProvider {

    private static final String deviceName = "deviceName";
    private static final String deviceId = "deviceId";
    private static final String isEnrolled = "isEnrolled";
    private static final String isAdminActive = "isAdminActive";


    @Inject
    private ConnectionSettings deviceIdentityService;

    @Inject
    private EnrollmentManager enrollmentStatus;

    @Inject
    private DeviceAdministrationManager deviceAdministrationManager;

    @Override
    public Cursor queryCursor(String selection, String[] selectionArgs) {
        MatrixCursor cursor = newDeviceInfoCursor();

        // An absent id or name leaves its row out entirely, so the cursor holds two to four rows
        // and consumers must not assume every key is present.
        Optional<String> idOptional = deviceIdentityService.getDeviceId();
        if (idOptional.isPresent()) {
            addKeyValueRow(cursor, deviceId, idOptional.get());
        }
        Optional<String> nameOptional = deviceIdentityService.getDeviceName();
        if (nameOptional.isPresent()) {
            addKeyValueRow(cursor, deviceName, nameOptional.get());
        }
        // Both flags are stored as the strings "true" and "false", unlike EnrollmentProvider,
        // which reports the configured status as 1 or 0.
        addKeyValueRow(cursor, isEnrolled, enrollmentStatus.isConfigured() ? "true" : "false");
        addKeyValueRow(cursor, isAdminActive, deviceAdministrationManager.isAdminActive() ? "true" : "false");
        return cursor;
    }
}
