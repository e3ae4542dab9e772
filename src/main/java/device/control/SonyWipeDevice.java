/*
 * Wipe implementation for Sony devices built on AbstractWipeDevice. Both hooks end in a
 * DevicePolicyManager wipe. The storage hook first wipes a physical SD card through the vendor
 * SecureStorage API when one is present.
 */
package device.control;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.sonymobile.enterprise.SecureStorage;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import audit.AuditSink;
import eventlog.EventLogger;
import execution.Pipeline;

public class SonyWipeDevice extends AbstractWipeDevice {
    private final DevicePolicyManager devicePolicyManager;
    private final SecureStorage secureStorage;
    private final ComponentName adminComponent;

    @Inject
    public SonyWipeDevice(Context context, @Admin ComponentName adminComponent,
                          SecureStorage secureStorage, DevicePolicyManager devicePolicyManager,
                          AdminContext adminContext, SdCardManager sdCardManager,
                          EventLogger eventLogger, Pipeline taskRunner,
                          AuditSink mdmAuditLog) {
        super(context, sdCardManager, eventLogger, adminContext, taskRunner, mdmAuditLog);
        this.devicePolicyManager = devicePolicyManager;
        this.secureStorage = secureStorage;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void wipeWithStorage(boolean wipeStorage) throws DeviceCommandException {
        try {
            // The SD card wipe must run before wipeData, since wipeData starts the device reset;
            // with only emulated storage there is no separate card to wipe.
            if (hasNonEmulatedStorage()) {
                secureStorage.wipeExternalSdCard(adminComponent);
                // Flags 0 sets neither WIPE_EXTERNAL_STORAGE nor WIPE_RESET_PROTECTION_DATA.
                devicePolicyManager.wipeData(0);
            } else {
                devicePolicyManager.wipeData(0);
            }
        } catch (Throwable e) {
            // Throwable is caught, so Errors raised from the vendor library, not just exceptions,
            // also become a DeviceCommandException.
            throw new DeviceCommandException("MDM failure", e);
        }
    }

    @Override
    protected void wipeInternal(boolean wipeStorage) throws DeviceCommandException {
        try {
            devicePolicyManager.wipeData(0);
        } catch (Throwable e) {
            throw new DeviceCommandException("MDM failure", e);
        }
    }
}
