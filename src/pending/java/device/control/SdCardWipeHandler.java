/*
 * Wipes a device in one of two ways. If the device has non-emulated storage, it formats the mount
 * point of every mount the SD card manager reports. If it does not, it broadcasts the master-clear
 * intent through the context. Failures from either path reach callers as DeviceCommandException.
 */
package device.control;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.sdcard.mount.PlusExtMountFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eventlog.EventLogger;
import execution.Pipeline;
import audit.AuditSink;

public class SdCardWipeHandler extends AbstractWipeDevice {

    private static final Logger LOG = LoggerFactory.getLogger(SdCardWipeHandler.class);

    private final PlusExtMountFormatter mountFormatter;

    @Inject
    public SdCardWipeHandler(Context context,
                             AdminContext adminContext,
                             SdCardManager sdCardManager,
                             EventLogger eventLogger,
                             Pipeline taskExecutor,
                             PlusExtMountFormatter mountFormatter,
                             AuditSink auditSink) {
        // Passes the shared collaborators to the base class, which exposes them through getters
        // such as getSdCardManager and getContext, used below.
        super(context, sdCardManager, eventLogger, adminContext, taskExecutor, auditSink);
        this.mountFormatter = mountFormatter;
    }

    @Override
    protected void wipeWithStorage(boolean protectFactoryReset) throws DeviceCommandException {
        LOG.debug("begin");
        // When this check is true, internal memory is not reset here; only the SD card mounts are
        // formatted.
        if (hasNonEmulatedStorage()) {
            try {
                // An SdCardException from getMounts or any format call ends the loop, leaving
                // later cards unformatted. The error is logged and reported as a command failure.
                for (SdCardMount card : this.getSdCardManager().getMounts()) {
                    // Both flags are passed as false for every card, and each mount point is
                    // converted to a string path.
                    mountFormatter.formatExternalStorage(card.getMountPoint().toString(), false, false);
                }
            } catch (SdCardException e) {
                LOG.error("Failed processing SD card wipe", e);
                throw new DeviceCommandException("Failed processing SD card wipe", e);
            }
        } else {
            // no SD card present on device so only wipe internal memory
            wipeInternal(false);
        }
        LOG.debug("end");
    }

    @Override
    protected void wipeInternal(boolean protectFactoryReset) throws DeviceCommandException {
        try {
            LOG.debug("begin");
            // sendBroadcast is asynchronous, so returning only means the intent was sent, not that
            // the reset happened.
            getContext().sendBroadcast(new Intent("android.intent.action.MASTER_CLEAR"));
            LOG.debug("end");
        } catch (RuntimeException e) {
            // Wraps any runtime failure from sending, so callers only ever see
            // DeviceCommandException.
            throw new DeviceCommandException("Unexpected exception when launching reset intent (internal storage wipe)", e);
        }
    }
}
