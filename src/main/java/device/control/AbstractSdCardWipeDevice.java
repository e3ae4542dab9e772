/*
 * Performs factory resets through the platform DevicePolicyManager, clearing each SD card mount
 * through the subclass's wipeExternal when the device reports non-emulated storage.
 * AbstractWipeDevice decides whether wipeWithStorage or wipeInternal runs, and this class maps
 * them to wipeData with WIPE_EXTERNAL_STORAGE or with no flags. Runtime failures from the platform
 * are wrapped as DeviceCommandException, so the base class records a failed audit event and
 * rethrows.
 */
package device.control;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import audit.AuditSink;
import eventlog.EventLogger;
import execution.Pipeline;

public abstract class AbstractSdCardWipeDevice extends AbstractWipeDevice {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractSdCardWipeDevice.class);

    /**
     * Injected platform service; every reset in this class goes through its wipeData.
     */
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public AbstractSdCardWipeDevice(
            final Context context,
            final AdminContext adminContext,
            final DevicePolicyManager dpm,
            final Pipeline taskExecutor,
            final SdCardManager sdCardManager,
            final EventLogger eventLog,
            final AuditSink auditLog) {
        super(context, sdCardManager, eventLog, adminContext, taskExecutor, auditLog);
        devicePolicyManager = dpm;
    }

    /**
     * Converts any RuntimeException from the platform call into the checked
     * DeviceCommandException, which the base class's audit handling catches.
     */
    private void wipeData(int flags) throws DeviceCommandException {
        try {
            devicePolicyManager.wipeData(flags);
        } catch (RuntimeException exception) {
            throw new DeviceCommandException("Failed to wipe data", exception);
        }
    }

    /**
     * A failure to list mounts is logged and treated as no cards, so the reset still goes ahead
     * without the per-card cleanup.
     */
    private List<SdCardMount> getMounts() {
        try {
            return getSdCardManager().getMounts();
        } catch (SdCardException e) {
            LOG.error("Trying list all mounted SD cards.", e);
            return Collections.emptyList();
        }
    }

    @Override
    protected void wipeWithStorage(boolean wipeEsim) throws DeviceCommandException {
        if (hasNonEmulatedStorage()) {

            // The per-card cleanup has to finish before wipeData, which starts the factory reset
            // itself.
            for (SdCardMount sdCardMount : getMounts()) {
                wipeExternal(sdCardMount);
            }

            LOG.debug("Reset device and Wipe external storage.");

            wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
        } else {

            LOG.warn("Wipe external storage not supported.");
            LOG.debug("Reset device.");

            // With no flags, only the device data is reset; this is also the path taken when the
            // storage probe failed.
            wipeData(0);
        }
    }

    @Override
    protected void wipeInternal(boolean wipeEsim) throws DeviceCommandException {
        try {
            devicePolicyManager.wipeData(0);
        } catch (RuntimeException exception) {
            throw new DeviceCommandException("Failed to wipe internal storage", exception);
        }
    }

    /**
     * Clean external storage
     *
     * @param sdCardMount Mount Point of the sdcard
     */
    protected abstract void wipeExternal(final SdCardMount sdCardMount);
}
