/*
 * Mounts or unmounts one volume and blocks until the volume reaches the target state or the wait
 * times out. Each operation registers a receiver for the matching media broadcasts and asks the SD
 * card manager to act. It then waits on a timeout that the receiver completes when any of those
 * broadcasts arrives, unregisters the receiver, and returns the state read afterwards. The timeout
 * in progress lives in a shared field, so the two operations are synchronized to stop one from
 * replacing another's timeout.
 */
package net.quaritor.mobicontrol.sdcard.mount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.broadcast.ReceiverRegistrar;
import app.util2.TimeOutFactory;

import java.io.File;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardState;

class PlusMountManager {
    /**
     * Bound passed to every wait's timeout; when it expires the operation simply returns whatever
     * state then holds.
     */
    private static final int SYNC_WAIT_TIMEOUT = 10000;

    private final Context context;
    private final SdCardManager sdCardManager;
    private final ReceiverRegistrar broadcastReceiverRegistrar;
    private final TimeOutFactory timeOutFactory;
    /**
     * Replaced by each registerMediaReceiver call and read by waitForActionCompletion, so the two
     * must run in that order within one synchronized call.
     */
    private TimeOutFactory.TimeOut timeOut;

    protected PlusMountManager(
            final Context ctx,
            final SdCardManager sdCardManager,
            final TimeOutFactory timeOutFactory,
            final ReceiverRegistrar broadcastReceiverRegistrar
    ) {
        this.sdCardManager = sdCardManager;
        this.context = ctx;
        this.timeOutFactory = timeOutFactory;
        this.broadcastReceiverRegistrar = broadcastReceiverRegistrar;
    }

    /**
     * The receiver completes the timeout it captured locally rather than the field, so a late
     * broadcast meant for an earlier operation cannot end the current wait. The filter only
     * matches actions, not which volume the broadcast is about, so a matching event for any volume
     * ends the wait.
     */
    private BroadcastReceiver registerMediaReceiver(String[] actionsList) {
        final TimeOutFactory.TimeOut currentTimeOut = timeOutFactory.create(SYNC_WAIT_TIMEOUT);
        this.timeOut = currentTimeOut;
        BroadcastReceiverWrapper receiver = new BroadcastReceiverWrapper() {
            @Override
            public void onProcess(final Context context, final Intent intent) {
                currentTimeOut.complete();
            }
        };

        IntentFilter filter = new IntentFilter();
        for (String action : actionsList) {
            filter.addAction(action);
        }

        broadcastReceiverRegistrar.registerReceiver(context, receiver, filter, Context.RECEIVER_EXPORTED);
        return receiver;
    }

    private void waitForActionCompletion() {
        try {
            this.timeOut.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers higher up can still see it; the caller
            // then just re-reads the state.
            Thread.currentThread().interrupt();
            return;
        }
    }

    synchronized SdCardState mountVolume(File mountPoint) throws SdCardException {
        SdCardState mountState = sdCardManager.getSdCardState(mountPoint);
        if (mountState != SdCardState.SD_CARD_MOUNTED) {
            // Registered before the mount is requested so a broadcast sent during that call is not
            // missed.
            BroadcastReceiver billBroadcastReceiver = registerMediaReceiver(new String[] {
                            Intent.ACTION_MEDIA_MOUNTED
                    }
            );

            try {
                sdCardManager.mount(mountPoint);
                // When the mount already took effect during the call, the wait is skipped.
                if (sdCardManager.getSdCardState(mountPoint) != SdCardState.SD_CARD_MOUNTED) {
                    waitForActionCompletion();
                }
            } finally {
                // Unregistered in finally so an exception from mount does not leave the receiver
                // registered.
                context.unregisterReceiver(billBroadcastReceiver);
            }

            mountState = sdCardManager.getSdCardState(mountPoint);
        }

        return mountState;
    }

    synchronized SdCardState unmountVolume(File mountPoint) throws SdCardException {
        SdCardState mountState = sdCardManager.getSdCardState(mountPoint);
        // A USB-shared volume is unmounted too; any other state is returned unchanged without any
        // action.
        if (mountState == SdCardState.SD_CARD_MOUNTED || mountState == SdCardState.SD_CARD_USB_SHARED) {
            BroadcastReceiver billBroadcastReceiver = registerMediaReceiver(new String[] {
                    Intent.ACTION_MEDIA_UNMOUNTED,
                    Intent.ACTION_MEDIA_REMOVED
            });

            try {
                sdCardManager.unmount(mountPoint, true);

                // Waits for an unmounted or removed broadcast unless the state already reads as
                // unmounted.
                if (sdCardManager.getSdCardState(mountPoint) != SdCardState.SD_CARD_UNMOUNTED) {
                    waitForActionCompletion();
                }
            } finally {
                context.unregisterReceiver(billBroadcastReceiver);
            }

            mountState = sdCardManager.getSdCardState(mountPoint);
        }

        return mountState;
    }
}
