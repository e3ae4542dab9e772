/*
 * Formats an external storage volume given its mount path and refuses emulated mounts. A volume
 * that is mounted or USB-shared is first unmounted through a PlusMountManager, and formatting runs
 * only if the volume is then no longer mounted. If requested, it is mounted again afterwards.
 * Optional toasts report each stage. The public constructor builds its own mount manager, while
 * the protected one accepts one supplied by the caller.
 */
package net.quaritor.mobicontrol.sdcard.mount;

import android.content.Context;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;
import app.resources5.ResourceIds;
import app.util2.TimeOutFactory;

import java.io.File;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardResult;
import net.quaritor.mobicontrol.sdcard.SdCardState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import toast.ToastManager;

public class PlusExtMountFormatter {

    private final Context context;
    private final ToastManager toastManager;
    private final SdCardManager sdCardManager;
    private final PlusMountManager mountManager;
    private static final Logger LOGGER = LoggerFactory.getLogger(PlusExtMountFormatter.class);

    @Inject
    public PlusExtMountFormatter(
            final Context context,
            final SdCardManager sdCardManager,
            final ToastManager toastManager,
            final TimeOutFactory timeOutFactory,
            final ReceiverRegistrar broadcastReceiverRegistrar
    ) {
        this.sdCardManager = sdCardManager;
        this.context = context;
        this.toastManager = toastManager;
        mountManager = new PlusMountManager(context, sdCardManager, timeOutFactory, broadcastReceiverRegistrar);
    }

    private void displayToast(String message) {
        toastManager.show(message);
    }

    /**
     * Returns true only when the format call reports success. A mounted volume that is still
     * mounted after the unmount wait returns false without being formatted. A volume that was not
     * mounted is formatted directly and is never remounted.
     */
    private boolean doFormatInternal(boolean showHints, boolean doRemount, File mountPoint) throws SdCardException {
        SdCardState initialState = sdCardManager.getSdCardState(mountPoint);
        boolean wasMounted = false;

        if (initialState == SdCardState.SD_CARD_MOUNTED
                || initialState == SdCardState.SD_CARD_USB_SHARED) {
            wasMounted = true;
        }

        boolean isMounted = wasMounted;
        if (isMounted) {
            showProgressHint(ResourceIds.unmountingVolume, showHints, mountPoint);
            // Only a still-mounted result blocks formatting; any other state afterwards lets the
            // format go ahead.
            isMounted = mountManager.unmountVolume(mountPoint) == SdCardState.SD_CARD_MOUNTED;
        }

        if (!isMounted) {
            LOGGER.warn("Formatting volume {{}} now ..", mountPoint.toString());
            showProgressHint(ResourceIds.formattingVolume, showHints, mountPoint);
            // The result is captured before remounting, so a remount that leaves the volume
            // unmounted does not change it, though an exception from the remount still propagates.
            boolean result = sdCardManager.format(mountPoint) == SdCardResult.SD_CARD_RESULT_SUCCEEDED;

            if (doRemount) {
                // Only a volume that was mounted before formatting is mounted again
                if (wasMounted && sdCardManager.getSdCardState(mountPoint) != SdCardState.SD_CARD_MOUNTED) {
                    showProgressHint(ResourceIds.remountingVolume, showHints, mountPoint);
                    mountManager.mountVolume(mountPoint);
                }
            }

            return result;
        }

        // Reached only when the volume stayed mounted after the unmount attempt.
        return false;
    }

    /**
     * The resource strings take the mount point as their format argument.
     */
    private void showProgressHint(int messageId, boolean showHints, File mountPoint) {
        if (showHints) {
            displayToast(context.getString(messageId, mountPoint.toString()));
        }
    }

    public boolean formatExternalStorage(String mountPath, final boolean showHints, boolean remount)
            throws SdCardException {
        LOGGER.info(" Formatting volume {}", mountPath);

        File mountPoint = new File(mountPath);

        // Checked before any unmount, so an emulated path is rejected without its state being
        // touched.
        if (sdCardManager.isMountEmulated(mountPoint)) {
            LOGGER.error("Mount path is emulated!");
            throw new SdCardException(context.getString(ResourceIds.formatVolumeFailed, mountPath));
        }

        return doFormatInternal(showHints, remount, mountPoint);
    }

    protected PlusExtMountFormatter(
            final Context context,
            final SdCardManager sdCardManager,
            final ToastManager toastManager,
            final PlusMountManager mountManager) {
        this.mountManager = mountManager;
        this.sdCardManager = sdCardManager;
        this.toastManager = toastManager;
        this.context = context;
    }
}
