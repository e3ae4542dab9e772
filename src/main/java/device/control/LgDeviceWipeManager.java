/*
 * Performs device wipes through the LG MDM SDK, as the LG variant of the shared wipe base class.
 * Each wipe path first makes sure the admin component may wipe, enabling it if not. It then calls
 * the SDK's wipeData with a mode value and wraps runtime failures in DeviceCommandException.
 */
package device.control;

import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import execution.Pipeline;
import audit.AuditSink;
import eventlog.EventLogger;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link device.control.WipeOperations} via Lg SDK.
 */
public class LgDeviceWipeManager extends AbstractWipeDevice {
    private static final Logger LOGGER = LoggerFactory.getLogger(LgDeviceWipeManager.class);
    private final ComponentName adminComponent;
    private final LGMDMManager galbeRiaManager;

    /**
     * Construct LG specific instant of {@link WipeOperations}
     *
     * @param galbeRiaManager  {@link LGMDMManager}
     * @param adminComponent {@link ComponentName}
     */
    @SuppressWarnings("squid:S00107")
    @Inject
    public LgDeviceWipeManager(final Context context,
                               final LGMDMManager galbeRiaManager,
                               @Admin final ComponentName adminComponent,
                               final SdCardManager sdCardManager,
                               final EventLogger eventLog,
                               final AdminContext adminContext,
                               final Pipeline adminTaskExecutor,
                               final AuditSink auditLog) {
        super(context, sdCardManager, eventLog, adminContext, adminTaskExecutor, auditLog);

        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void wipeWithStorage(final boolean wipeExternalStorage) throws DeviceCommandException {
        // The permission check runs before the try block, and it handles its own errors, so those
        // never become the wipe failure exception.
        ensureWipeAllowed();
        try {
            LOGGER.info("Wiping internal + external storage");
            // Passes 1, the value this class logs as wiping internal plus external storage.
            galbeRiaManager.wipeData(1);
        } catch (final RuntimeException e) {
            throw new DeviceCommandException("Failed to wipe internal & external storage", e);
        }
    }

    @Override
    protected void wipeInternal(final boolean wipeExternalStorage) throws DeviceCommandException {
        ensureWipeAllowed();
        try {
            LOGGER.info("Wiping internal storage");
            // Passes 0, the value this class logs as wiping internal storage only.
            galbeRiaManager.wipeData(0);
        } catch (final RuntimeException e) {
            throw new DeviceCommandException("Failed to wipe internal storage", e);
        }
    }

    /**
     * Checks and, if needed, enables wipe permission for adminComponent. Runtime errors are only
     * logged, so the wipe call that follows is still attempted.
     */
    private void ensureWipeAllowed() {
        try {
            if (!galbeRiaManager.getAllowWipeData(adminComponent)) {
                galbeRiaManager.setAllowWipeData(adminComponent, true);
                LOGGER.warn("Wipe was not allowed, enabling wipe from this component ..");
            }
        } catch (RuntimeException e) {
            LOGGER.error("Failed to check/set wipe allowed", e);
        }
    }

}
