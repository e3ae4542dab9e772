package device.control;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.sdcard.SdCardState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import audit.AuditSink;
import eventlog.EventLogger;
import execution.Pipeline;

/**
 * Clears the top-level entries of each real, writable, mounted SD card before the device reset.
 */
public class SdCardWipeDevice extends AbstractSdCardWipeDevice {

    private static final Logger LOG = LoggerFactory.getLogger(SdCardWipeDevice.class);

    @Inject
    public SdCardWipeDevice(
            final Context context,
            final AdminContext adminContext,
            final DevicePolicyManager dpm,
            final Pipeline taskExecutor,
            final SdCardManager sdCardManager,
            final EventLogger eventLog,
            final AuditSink auditLog) {
        super(context, adminContext, dpm, taskExecutor, sdCardManager, eventLog, auditLog);
    }

    /**
     * Check if SdCard is mounted as read only
     * @param sdCardMount Mount Point of the sdcard
     * @return true if read only, also when the read only value cannot be checked
     */
    private static boolean isMountedReadOnly(final SdCardMount sdCardMount) {
        // If the check fails, the mount is treated as read-only, so nothing on it is deleted.
        try {
            return sdCardMount.isMountedReadOnly();
        } catch (SdCardException exception) {
            LOG.error("Could not check if mount readonly", exception);
            return true;
        }
    }

    /**
     * Gets the state of the sdcard mount
     * @param sdCardMount Mount Point of the sdcard
     *
     * @return {@link SdCardState} if this state cannot be determine we return an unknown state
     */
    private static SdCardState getMountState(final SdCardMount sdCardMount) {
        // If the state cannot be read, it stays SD_CARD_UNKNOWN, which is not a deletable state.
        SdCardState cardState = SdCardState.SD_CARD_UNKNOWN;
        try {
            cardState = sdCardMount.getState();
        } catch (SdCardException exception) {
            LOG.error("Could not get SdCard state", exception);
        }
        return cardState;
    }

    @Override
    protected void wipeExternal(final SdCardMount sdCardMount) {
        // Emulated storage is skipped here; the platform reset handles it.
        if (sdCardMount.isEmulated()) {
            LOG.warn("Storage '{}' is emulated.", sdCardMount.getMountPoint().getPath());
            return;
        }

        if (isMountedReadOnly(sdCardMount)) {
            LOG.warn("Storage '{}' is read only.", sdCardMount.getMountPoint().getPath());
            return;
        }

        SdCardState cardState = getMountState(sdCardMount);

        // Files are deleted only while the card is mounted or USB-shared.
        if (cardState == SdCardState.SD_CARD_MOUNTED
                || cardState == SdCardState.SD_CARD_USB_SHARED) {

            // listFiles returns null if the path is not a directory or cannot be read. Only
            // top-level entries are deleted. File.delete removes only files and empty directories,
            // so non-empty subdirectories remain.
            File[] cacheFiles = sdCardMount.getMountPoint().listFiles();
            if (cacheFiles != null) {
                for (File file : cacheFiles) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            }
        }
    }
}
